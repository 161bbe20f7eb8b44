/*
 * Mutable holder of one row's counts, filled and read through its public fields.
 */
package com.alvero.snapshot;

/**
 * One row of the allocation info table.
 */
public class AllocInfo {
    public long instances;
    public long bytes;
    public long allocations;
}
