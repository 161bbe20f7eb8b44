/*
 * Captures an event's start, its end (or the maximum, when it has none) and its thread, and
 * asserts that start is not after end.
 */
package com.alvero.snapshot;

import com.alvero.util.Asserts;

final class EventSpan {
    public EventSpan(SnapshotDatabase trace, int mainIndex) {
        if (trace == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        EventTable table = (trace.getTableForRowRequired(mainIndex));
        start = table.getStartTime(mainIndex);
        end = table.getEndTimeOrMax(mainIndex);
        if (start > end) {
            Asserts.fail();
        }
        threadId = table.getThreadAt(mainIndex);
    }

    final long start;
    final long end;
    final int threadId;
}
