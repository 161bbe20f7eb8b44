package com.alvero.snapshot;

/**
 * Accepts a (time, thread) pair when some added range contains the time and that range was added
 * with thread -1 or with the same thread.
 */
public final class MultiRangeFilter2 extends TimeFilter {
    static final int NO_THREAD = -1;
    private final a.a.bb starts;
    private final a.a.bb ends;
    private final a.a.r threads;
    private long minTime;
    private long maxTime;
    private final a.a.x seenThreads;
    private boolean anyThread;

    public MultiRangeFilter2() {
        this.starts = new a.a.bb();
        this.ends = new a.a.bb();
        this.threads = new a.a.r();
        // The bounds start inverted so that the first addRange sets both of them.
        this.minTime = Long.MAX_VALUE;
        this.maxTime = Long.MIN_VALUE;
        this.seenThreads = new a.a.x();
        this.anyThread = false;
    }

    /**
     * The three lists grow in parallel, so position i in each describes the same range. A threadId
     * of -1 means any thread.
     */
    public void addRange(long start, long end, int threadId) {
        this.starts.a(start);
        this.ends.a(end);
        this.threads.b(threadId);
        if (threadId == -1) {
            this.anyThread = true;
        } else {
            this.seenThreads.e(threadId);
        }

        this.minTime = Math.min(this.minTime, start);
        this.maxTime = Math.max(this.maxTime, end);
    }

    /**
     * Tests only the overall span from the smallest start to the largest end. Times in gaps also
     * pass: ranges 0–10 and 20–30 accept 15.
     */
    @Override
    public boolean matchesTime(long time) {
        return Ranges.inRange(this.minTime, this.maxTime, time);
    }

    @Override
    public boolean matches(long time, int threadId) {
        int rangeCount = this.starts.a();
        if (rangeCount == 0) {
            return false;
        } else if (!this.anyThread && !this.seenThreads.h(threadId)) {
            return false;
        } else {
            for (int index = 0; index < rangeCount; ++index) {
                long start = this.starts.c(index);
                int rangeThread = this.threads.d(index);
                if (Ranges.inRange(start, this.ends.c(index), time) && (rangeThread == -1 || rangeThread == threadId)) {
                    return true;
                }
            }

            return false;
        }
    }
}
