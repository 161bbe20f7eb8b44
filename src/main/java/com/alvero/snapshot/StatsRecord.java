package com.alvero.snapshot;

/**
 * Plain mutable holder. All fields start at zero and nothing is validated.
 */
public class StatsRecord {
    public static final long ZERO_TIME = 0L;
    public static final long ZERO_TOTAL = 0L;
    public int calls;
    public int recursions;
    public int maxDepth;
    public int threadId;
    public long totalTime;
    public int depth;
    public long startTime;
    public long endTime;
}
