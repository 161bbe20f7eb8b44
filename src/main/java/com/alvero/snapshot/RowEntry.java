/*
 * Plain holder; count is an int while size is a long total.
 */
package com.alvero.snapshot;

/**
 * One row of the instance count table: a class name string id, its instance count and their size.
 */
public class RowEntry {
    public int stringId;
    public int count;
    public long size;
}
