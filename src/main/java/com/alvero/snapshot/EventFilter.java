/*
 * Base class for event filters over one SnapshotDatabase; subclasses supply matchesEvent and
 * toResult. refresh runs once until ready is cleared. For tables with a parent column, it adds the
 * masters of each directly matching event to matchSet. It then counts, per table, the events that
 * match directly or through matchSet. accepts, countFor and computeIndices all go through refresh
 * first, and computeIndices caches the accepted indices plus per-table lists. A subclass whose
 * criteria change must clear ready, indices and perThread together.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntSet;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

abstract public class EventFilter {
    public final boolean accepts(int eventIndex) {
        refresh();
        if (matchesEvent(eventIndex)) {
            return true;
        }
        if (matchSet.contains(eventIndex)) {
            return true;
        }
        return false;
    }

    protected abstract boolean matchesEvent(int eventIndex);

    protected EventFilter(SnapshotDatabase trace) {
        if (trace == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.trace = trace;
    }

    // All indices of the events accepted
    private int[] computeIndices() {
        if (indices == null) {
            for (IntArrayValue perThread : this.perThread) {
                // perThread is filled only together with indices, so any entry left while indices
                // is null breaks that rule and fails the assertion.
                if (perThread != null) Asserts.fail();
            }
            IntCounterMap table = trace.mainIndexMap;
            IntArrayValue newIndices = new IntArrayValue();
            for (int eventIndex : trace.allEventIndices) {
                if (accepts(eventIndex)) {
                    newIndices.add(eventIndex);
                    int mainIndex = table.get(eventIndex);
                    // The per-table slot is chosen by the table's tableId, which must lie within
                    // 0..127 to fit the 128-slot array.
                    int threadId = trace.getTableForRowRequired(mainIndex).tableId;
                    IntArrayValue threadIndices = this.perThread[threadId];
                    if (threadIndices == null) {
                        threadIndices = new IntArrayValue();
                        this.perThread[threadId] = threadIndices;
                    }
                    // The per-table lists hold main indices, while indices holds the original
                    // event indices.
                    threadIndices.add(mainIndex);
                }
            }
            indices = newIndices.toArray();
        }

        return indices;
    }

    // All indices of the events accepted in the given table
    public IntArrayValue indicesFor(EventTable table) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        computeIndices(); // updates perThread structure

        // Tables without accepted events get the shared empty list instead of null.
        IntArrayValue result = Assertions.orDefault(perThread[table.tableId], IntArrayValue.EMPTY);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public static int[] indicesOf(SnapshotDatabase trace, EventFilter filter) {
        if (trace == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // A null filter means no filtering, so every event index in the trace is returned.
        return filter != null ? filter.computeIndices() : trace.allEventIndices;
    }

    public static boolean overlaps(EventTable table, EventFilter filter) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (filter == null) {
            return true;
        }
        // Stops at the first accepted event, so the cost depends on how early a match appears.
        final BitSetIterator bitSetIterator = (table.store.eventIterator(table));
        while (bitSetIterator.hasNext()) {
            if (filter.accepts(bitSetIterator.next())) {
                return true;
            }
        }
        return false;
    }

    private void refresh() {
        if (ready) {
            return;
        }

        for (EventTable table : trace.getTables()) {
            // Only tables with a parent column can pull their masters into the result.
            if (table.getParentColumn() == null) {
                continue;
            }
            final BitSetIterator bitSetIterator = (trace.eventIterator(table));
            while (bitSetIterator.hasNext()) {
                int eventIndex = bitSetIterator.next();
                if (!matchesEvent(eventIndex)) {
                    continue;
                }
                int index = trace.mainIndexMap.get(eventIndex);
                EventTreeIndex.traverseMasters(trace, table, index, matchSet);
            }
        }
        // Counts are rebuilt from scratch on each refresh, so they match the current criteria.
        threadCounts.clear();
        for (EventTable table : trace.getTables()) {
            final BitSetIterator bitSetIterator = (trace.eventIterator(table));
            while (bitSetIterator.hasNext()) {
                int eventIndex = bitSetIterator.next();
                // Counted here means accepted, as accepts decides it: a direct match or membership
                // in matchSet.
                if (!matchesEvent(eventIndex) && !matchSet.contains(eventIndex)) {
                    continue;
                }
                threadCounts.add(table, 1);
            }
        }
        ready = true;
    }

    public final int countFor(EventTable table) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        refresh();
        return threadCounts.get(table);
    }

    public final Aggregator getView() {
        // Built on first request and reused after that.
        if (view == null) {
            view = new Aggregator(trace, this);
        }
        return view;
    }

    public abstract TimeFilter toResult();

    private Aggregator view;
    protected final SnapshotDatabase trace;
    private final IntSet matchSet = new IntSet();
    private final CountingMap<EventTable> threadCounts = new CountingMap<>();
    protected boolean ready;
    protected final IntArrayValue[] perThread = new IntArrayValue[128];
    protected int[] indices;

    protected static boolean inRange(long start, long end, long candidateStart) {
        // Inclusive at both ends: with start 10 and end 20, candidates 10 and 20 pass and 21 does
        // not.
        return candidateStart >= start && candidateStart <= end;
    }
}
