package com.alvero.heap.writer;

import com.alvero.util.collections.IntIntProcedure;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.snapshot.StatsRecord;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;

/**
 * Fills in per-thread details once the heap is built, and is used as an IntIntProcedure over pairs
 * of thread index and thread object index. For each pair it stores the thread's name in the
 * snapshot's thread table, keeping the other stats of any existing record. It also copies the tid,
 * status and daemon fields into that thread's out-of-memory marker. The constructor looks up the
 * field positions once on java.lang.Thread and fails unless the layout is vanilla.
 */
final class ThreadRecordVisitor implements IntIntProcedure {
    private final HeapSnapshot heap;
    private final SnapshotDatabase snapshot;
    final HprofSnapshotLoader layout;
    private final int daemonOffset;
    private final int tidOffset;
    private final int statusOffset;
    private final int nameOffset;

    public ThreadRecordVisitor(HprofSnapshotLoader layout, HeapSnapshot heap) {
        if (heap == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        this.layout = layout;
        if (!layout.vanilla)
            Asserts.fail();
        this.heap = heap;
        snapshot = heap.getSnapshotInfo();

        ClassDescriptor c = heap.getClass(heap.getClassIdOrThrow("java.lang.Thread"));

        nameOffset = c.getReferenceFieldIndex("name");
        statusOffset = c.getPrimitiveFieldIndex("threadStatus");
        tidOffset = c.getPrimitiveFieldIndex("tid");
        daemonOffset = c.getPrimitiveFieldIndex("daemon");
    }

    @Override
    public boolean execute(int tId, int obj) {
        // A zero object index has nothing to read; returning true keeps the iteration going.
        if (obj == 0)
            return true;

        int name = heap.getReference(obj, nameOffset + 1);
        if (name != 0) {
            char[] chars = heap.readChars(name, true);
            if (chars != null) {
                StatsRecord s = null;
                // An existing record's stats are kept; an out-of-range or missing entry falls back
                // to a fresh StatsRecord with default values.
                if (tId < snapshot.threads.size())
                    s = snapshot.threads.get(tId);
                if (s == null)
                    s = new StatsRecord();

                String str = new String(chars);

                // Only the name's string id and tId are new here; the other values are copied from
                // the existing or default record.
                snapshot.setThreadRecord(tId, snapshot.getOrAddStringId(str, true), s.tableIndex, 0,
                        tId, s.allocatedBytes, s.allocatedObjects, s.createdMillis, s.duration);
            }
        }

        // Fields are read only when the object's data is present and the thread already has a
        // marker.
        if (heap.hasPrimaryData(obj)) {
            OutOfMemoryMarker marker = snapshot.outOfMemoryMarkers.get(tId);
            if (marker != null) {
                marker.setState(heap.readPrimitiveField(obj, tidOffset),
                        (int) heap.readPrimitiveField(obj, statusOffset),
                        heap.readPrimitiveField(obj, daemonOffset) != 0L);
            }
        }

        // Always true, so every pair is visited.
        return true;
    }
}
