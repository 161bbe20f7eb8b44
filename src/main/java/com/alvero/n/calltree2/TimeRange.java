/*
 * Builds the parent-to-children index for visible events, and records the first start time and the
 * latest end time among them. Events are taken in the order the filter yields them, and each
 * thread keeps a stack of events that have an end time. Before a new event is added, entries that
 * ended at or before its start are popped. The top entry that remains becomes its parent, or 0 if
 * none remains. nodeAt then returns the children recorded under a parent.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.EventFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.IndexedCounter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class TimeRange {
    private final IndexedCounter index;
    private long firstTime;
    private long lastTime;

    public TimeRange(@NotNull SnapshotDatabase snapshot, @NotNull EventColors colors, EventFilter filter) {
        // -1 means no visible event has been seen yet; with no visible events firstTime stays -1
        // and lastTime stays 0.
        this.firstTime = -1L;
        IntMap openByThread = new IntMap<>();
        this.index = new IndexedCounter();
        boolean[] visible = colors.getVisibilityMask();
        IntCounterMap parents = snapshot.mainIndexMap;
        int[] indices = EventFilter.indicesOf(snapshot, filter);
        int count = indices.length;

        for(int i = 0; i < count; ++i) {
            int index = indices[i];
            // Filter indices are first mapped to row numbers through the snapshot's main index
            // map.
            int row = parents.get(index);
            EventTable table = snapshot.getTableForRowRequired(row);
            if(visible[table.tableId]) {
                long startTime = table.getStartTime(row);
                long endTime = table.getEndTimeOrStart(row);
                // The start time of the first visible event in iteration order is taken, not the
                // minimum over all events.
                if(this.firstTime == -1L) {
                    this.firstTime = startTime;
                }

                this.lastTime = Math.max(this.lastTime, endTime);
                int thread = table.getThreadAt(row);
                ArrayList open = (ArrayList)openByThread.get(thread);
                if(open == null) {
                    open = new ArrayList();
                    openByThread.put(thread, open);
                }

                // The parent is the innermost open event of the thread that is still running when this one starts.
                int parent = 0;

                StackEntry entry;
                while(!open.isEmpty()) {
                    int last = open.size() - 1;
                    entry = (StackEntry)open.get(last);
                    // Example: the stack holds A ending at 100 with B ending at 50 on top, and the
                    // new event starts at 60. B is popped because 60 is at least 50, and A becomes
                    // the parent because 60 is less than 100.
                    if(startTime >= entry.time) {
                        open.remove(last);
                    } else {
                        parent = entry.row;
                        break;
                    }
                }

                // Parent 0 collects events that have no open enclosing event on their thread.
                this.index.add(parent, row);
                // Only events with a known end can enclose later ones, so the others are never
                // pushed.
                if(table.hasEndTime() && !table.hasNoEndAt(row)) {
                    entry = new StackEntry(row, endTime);
                    open.add(entry);
                }
            }
        }

    }

    @NotNull
    public IntArrayValue nodeAt(int parent) {
        return this.index.getCounter(parent);
    }

    public long getFirstTime() {
        return this.firstTime;
    }

    public long getLastTime() {
        return this.lastTime;
    }
}
