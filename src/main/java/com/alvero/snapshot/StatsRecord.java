/*
 * Plain mutable holder of one entry's name id, table index, state, thread id, allocation totals,
 * creation time and duration.
 */
package com.alvero.snapshot;

public class StatsRecord {
    public static final long ZERO_TIME = 0L;
    public static final long ZERO_TOTAL = 0L;
    public int nameId;
    public int tableIndex;
    public int state;
    public int threadId;
    public long allocatedBytes;
    public int allocatedObjects;
    public long createdMillis;
    public long duration;
}
