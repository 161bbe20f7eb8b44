/*
 * Tracks, for one class and per reference slot, whether the slot holds arrays of a single
 * narrowable element type. A slot is dropped for good on the first array with a zero type char, an
 * unpackable type or a mismatched type. full turns true once every slot is dropped, which lets
 * callers skip the class.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;

class SlotTracker {
    final ReferenceStats[] entries;
    final boolean[] dropped;
    boolean full;

    public SlotTracker(int slotCount) {
        entries = new ReferenceStats[slotCount];
        dropped = new boolean[slotCount];
    }

    public void recordValue(HeapSnapshot snapshot, int slot, int objectId) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ReferenceStats stats = entries[slot];
        if (dropped[slot]) {
            return;
        }
        char type = snapshot.getClassOfObject(objectId).getSourceChar();
        if (type == 0) {
            dropSlot(slot);
            return;
        }
        if (stats == null) {
            if (ArrayPackingAnalyzer.isUnpackableType(type)) {
                dropSlot(slot);
                return;
            }
            stats = new ReferenceStats(type);
            entries[slot] = stats;
        } else if (stats.kind != type) {
            dropSlot(slot);
            return;
        }
        // The set ignores repeats, so an array shared by many instances adds its length only once.
        if (stats.pending.add(objectId)) {
            stats.accumulated += snapshot.getArrayLengthTotal(objectId);
        }
    }

    /**
     * Scans all flags on each call; full is set only when no slot remains undropped.
     */
    public void dropSlot(int slot) {
        entries[slot] = null;
        dropped[slot] = true;
        for (boolean flag : dropped) {
            if (!flag) {
                return;
            }
        }
        full = true;
    }
}
