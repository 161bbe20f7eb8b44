/*
 * Matches events against a set of time ranges, each bound to one thread or, with NO_THREAD, to any
 * thread. Ranges are stored as three parallel lists indexed alike. The overall min and max times
 * and the set of named threads serve as quick rejects before the range scan.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntSet;
import com.alvero.util.collections.LongList;

public final class MultiRangeFilter2 extends TimeFilter {
    static final int NO_THREAD = -1;
    private final LongList starts;
    private final LongList ends;
    private final IntArrayValue threads;
    /**
     * Starts at the opposite extremes so that the first addRange sets both bounds.
     */
    private long minTime;
    private long maxTime;
    private final IntSet seenThreads;
    private boolean anyThread;

    public MultiRangeFilter2() {
        this.starts = new LongList();
        this.ends = new LongList();
        this.threads = new IntArrayValue();
        this.minTime = Long.MAX_VALUE;
        this.maxTime = Long.MIN_VALUE;
        this.seenThreads = new IntSet();
        this.anyThread = false;
    }

    public void addRange(long start, long end, int threadId) {
        this.starts.add(start);
        this.ends.add(end);
        this.threads.add(threadId);
        if (threadId == -1) {
            this.anyThread = true;
        } else {
            this.seenThreads.add(threadId);
        }

        this.minTime = Math.min(this.minTime, start);
        this.maxTime = Math.max(this.maxTime, end);
    }

    @Override
    public boolean matchesTime(long time) {
        // Tests only the span from the earliest start to the latest end: with ranges 0..10 and
        // 20..30, time 15 passes here even though no single range holds it.
        return EventFilter.inRange(this.minTime, this.maxTime, time);
    }

    @Override
    public boolean matches(long time, int threadId) {
        int rangeCount = this.starts.size();
        if (rangeCount == 0) {
            return false;
        } else if (!this.anyThread && !this.seenThreads.contains(threadId)) {
            return false;
        } else {
            for (int index = 0; index < rangeCount; ++index) {
                long start = this.starts.get(index);
                int rangeThread = this.threads.get(index);
                if (EventFilter.inRange(start, this.ends.get(index), time) && (rangeThread == -1 || rangeThread == threadId)) {
                    return true;
                }
            }

            return false;
        }
    }
}
