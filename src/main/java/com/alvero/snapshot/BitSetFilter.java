/*
 * Accepts exactly the events whose index is in the given IntSet. toResult turns each of those
 * events into a time range, from start to end (or the max end) on its own thread, in a
 * MultiRangeFilter2.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntSet;


public final class BitSetFilter extends EventFilter {
    private final IntSet eventSet;

    public BitSetFilter(SnapshotDatabase trace, IntSet eventSet) {
        super(trace);
        if (eventSet == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        this.eventSet = eventSet;
    }

    @Override
    protected boolean matchesEvent(int eventIndex) {
        return eventSet.contains(eventIndex);
    }

    @Override
    public TimeFilter toResult() {
        final MultiRangeFilter2 multiRangeFilter = new MultiRangeFilter2();
        eventSet.forEach(eventIndex -> {
            SnapshotDatabase trace1 = trace;
            // Event indices are mapped to main indices first, because the table lookups below are
            // addressed by main index.
            int mainIndex = trace1.mainIndexMap.get(eventIndex);
            EventTable table1 = (trace1.getTableForRowRequired(mainIndex));
            multiRangeFilter.addRange(
                table1.getStartTime(mainIndex),
                table1.getEndTimeOrMax(mainIndex),
                table1.getThreadAt(mainIndex));
            return true;
        });
        return multiRangeFilter;
    }
}
