package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

/**
 * Stand-in for the platform's GroupReduceFunction, which its data-flow engine calls once per
 * group of rows, so that the functions build and run outside the platform.
 */
public abstract class GroupReduceFunction implements Serializable {
    public abstract void reduce(Iterable<RowX> rows, Collector out);

    public abstract RowMeta getResultRowMeta();
}
