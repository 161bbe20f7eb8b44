/*
 * Accepts events whose start time lies in the inclusive range from start to end, whatever their
 * end time or thread. toResult gives the same range as a single MultiRangeFilter2 entry on thread
 * -1.
 */
package com.alvero.snapshot;

public final class TimeRangeFilter extends EventFilter {
    private final long start;
    private final long end;

    public TimeRangeFilter(SnapshotDatabase trace, long start, long end) {
        super(trace);
        this.start = start;
        this.end = end;
    }

    @Override
    protected boolean matchesEvent(int eventIndex) {
        final int mainIndex = trace.mainIndexMap.get(eventIndex);
        EventTable table = trace.getTableForRowRequired(mainIndex);
        return inRange(start, end, table.getStartTime(mainIndex));
    }

    @Override
    public TimeFilter toResult() {
        final MultiRangeFilter2 multiRangeFilter = new MultiRangeFilter2();
        multiRangeFilter.addRange(start, end, -1);
        return multiRangeFilter;
    }
}
