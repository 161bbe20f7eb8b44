/*
 * Plain mutable holder whose two public fields callers fill and read directly.
 */
package com.alvero.snapshot;

/**
 * One row of the generation table: the generation's name string id and the time it ended.
 */
public class IndexEntry {
    public int nameId;
    public long timeFrame;
}
