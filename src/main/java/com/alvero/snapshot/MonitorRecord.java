/*
 * Plain data holder: every field is public, mutable and zero until a caller sets it, with times
 * and counts kept as longs.
 */
package com.alvero.snapshot;

/**
 * One row of the monitor table: who waited on whom, where, and for how long.
 */
public class MonitorRecord {
    public int waiterThread;
    public int frame;
    public int ownerThread;
    public int classNameId;
    public long timeNs;
    public long count;
}
