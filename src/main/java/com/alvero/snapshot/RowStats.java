/*
 * Plain data holder: four int positions and a long weight, all public and zero until set.
 */
package com.alvero.snapshot;

/**
 * One row of the exception table: the thread, the throw and catch frames, the exception class
 * name string id, and the count.
 */
public class RowStats {
    public int startRow;
    public int endRow;
    public int startDepth;
    public int endDepth;
    public long weight;
}
