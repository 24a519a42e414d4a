package kd.bos.algox;

/**
 * Stand-in for the platform's Collector, which takes the rows a function puts out, so that the
 * functions build and run outside the platform.
 */
public interface Collector {
    void collect(RowX row);
}
