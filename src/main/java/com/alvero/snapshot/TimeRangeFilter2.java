/*
 * Accepts events inside one fixed time window whose thread passes an optional thread filter. Each
 * thread's result is memoized in an included or an excluded set, so the filter is consulted at
 * most once per thread.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntSet;
import com.alvero.ui.SystemThreadFilter;
import org.jetbrains.annotations.Nullable;

public final class TimeRangeFilter2 extends TimeFilter {
    private final SystemThreadFilter source;
    private final long startTime;
    private final long endTime;
    private final IntSet included;
    private final IntSet excluded;

    public TimeRangeFilter2(@Nullable SystemThreadFilter source, long startTime, long endTime) {
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.included = new IntSet();
        this.excluded = new IntSet();
    }

    @Override
    public boolean matchesTime(long time) {
        return EventFilter.inRange(this.startTime, this.endTime, time);
    }

    private boolean matchesThread(int threadId) {
        // With no filter, every thread is accepted and still recorded, so count stays meaningful.
        if (this.source == null) {
            this.included.add(threadId);
            return true;
        } else if (this.included.contains(threadId)) {
            return true;
        } else if (this.excluded.contains(threadId)) {
            return false;
        } else if (this.source.matchesState(threadId)) {
            this.included.add(threadId);
            return true;
        } else {
            this.excluded.add(threadId);
            return false;
        }
    }

    @Override
    public boolean matches(long time, int threadId) {
        // The thread check runs only for times inside the window, so count covers only threads
        // seen with a matching time.
        return this.matchesTime(time) && this.matchesThread(threadId);
    }

    public final int count() {
        return this.included.size();
    }
}
