/*
 * Adapts one event table to the call tree's metric interface. The constructor walks each row that
 * passes the view's filter up its chain of parent frames, counting per frame id how many rows pass
 * through it. Lookups only read those counts, so a node is fixed once built and changed data needs
 * a new node.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ProfileThread;

final class CallTreeNode extends AsIsMetric {
    final CallTreeView panel;
    final EventTable event;
    private final IntCounterMap counts;

    public CallTreeNode(CallTreeView view, EventTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.panel = view;
        this.event = table;

        IntCounterMap filterSet = new IntCounterMap();

        BitSetCursor cursor = view.session.cursorFor(table, view.filter);
        while (cursor.hasNext()) {
            int row = cursor.next();
            int curCall = table.getFrameAt(row);
            // Example: a row at frame 7 whose parent is 3, where the parent lookup for 3 returns a
            // negative id, adds one to frames 7 and 3. A row whose frame is already negative adds
            // nothing.
            while (curCall >= 0) {
                filterSet.add(curCall, 1);

                curCall = view.session.getFrameParent(curCall);
            }
        }

        this.counts = filterSet;
    }

    @Override
    public long valueAt(int callId) {
        return this.counts.get(callId);
    }

    @Override
    public long valueFor(ProfileThread thread, int callId) {
        return valueAt(callId);
    }

    @Override
    public String getValue() {
        return this.event.getFullName();
    }

    @Override
    public String getDescription() {
        return this.event.getFullName();
    }

    @Override
    public boolean isCounting() {
        return false;
    }
}
