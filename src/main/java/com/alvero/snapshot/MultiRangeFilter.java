package com.alvero.snapshot;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Accepts events whose start time falls inside any added event's span. In per-thread mode, only
 * spans from the same thread count. addEvent clears the cached state so the next query rebuilds
 * it.
 */
public final class MultiRangeFilter extends EventFilter {
    public MultiRangeFilter(SnapshotDatabase trace, boolean perThread) {
        super(trace);
        matchByKind = perThread;
        ranges = new ArrayList<>();
    }

    public void addEvent(int eventIndex) {
        ranges.add(new EventSpan(this.trace, eventIndex));
        // All three caches are cleared together, because computeIndices asserts that perThread is
        // empty whenever indices is null.
        ready = false;
        indices = null;
        Arrays.fill(perThread, null);
    }

    @Override
    protected boolean matchesEvent(int eventIndex) {
        final int mainIndex = trace.mainIndexMap.get(eventIndex);
        EventTable table = (trace.getTableForRowRequired(mainIndex));
        long start = table.getStartTime(mainIndex);
        // When not matching by thread, 0 is only a placeholder; the thread check below is skipped.
        int threadId = matchByKind ? table.getThreadAt(mainIndex) : 0;
        for (int i = 0; i < ranges.size(); i++) {
            EventSpan eventSpan = ranges.get(i);

            if (matchByKind && threadId != eventSpan.threadId) {
                continue;
            }
            if (!inRange(eventSpan.start, eventSpan.end, start)) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public TimeFilter toResult() {
        final MultiRangeFilter2 multiRangeFilter = new MultiRangeFilter2();

        for (int i = 0; i < ranges.size(); i++) {
            EventSpan eventSpan = ranges.get(i);
            // Without per-thread matching, -1 is passed as the thread, the same value
            // TimeRangeFilter uses for its single range.
            multiRangeFilter.addRange(eventSpan.start, eventSpan.end, matchByKind ? eventSpan.threadId : -1);
        }
        return multiRangeFilter;
    }

    private final boolean matchByKind;
    private final ArrayList< EventSpan > ranges;
}
