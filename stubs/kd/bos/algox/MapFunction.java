package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

/**
 * Stand-in for the platform's MapFunction, which its data-flow engine calls once per row, so that
 * the functions build and run outside the platform.
 */
public abstract class MapFunction implements Serializable {
    public abstract RowX map(RowX row);

    public abstract RowMeta getResultRowMeta();
}
