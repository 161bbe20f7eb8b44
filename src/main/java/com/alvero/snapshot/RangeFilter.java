/*
 * Time filter that accepts a time when EventFilter.inRange places it between min and max. The row
 * index is ignored.
 */
package com.alvero.snapshot;

class RangeFilter extends TimeFilter {

    final SnapshotDatabase owner;
    final long min;
    final long max;

    RangeFilter(SnapshotDatabase owner, long min, long max) {
        this.owner = owner;
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean matchesTime(long time) {
        return EventFilter.inRange(min, max, time);
    }

    @Override
    public boolean matches(long time, int index) {
        return matchesTime(time);
    }
}
