/*
 * Turns each entry of an int-keyed map of id lists into an ArrayGroup and stores it in the owning
 * NonZeroBasedArrayGroups' groups array. Slots are filled in visiting order through the shared
 * index counter, so the owner must size that array to the map's entry count before the visit
 * starts.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

class ArrayCollector implements IntObjectVisitor {

    int index;
    final HeapSnapshot snapshot;
    final NonZeroBasedArrayGroups owner;

    ArrayCollector(NonZeroBasedArrayGroups owner, HeapSnapshot snapshot) {
        this.owner = owner;
        this.snapshot = snapshot;
    }

    /**
     * Each group is named after the class the snapshot reports for the key, not for the ids.
     * Returning true keeps the map visit going over all entries.
     */
    public boolean collect(int key, IntArrayValue value) {
        int[] ids = value.toArray();
        this.owner.groups[this.index++] = new ArrayGroup(this.snapshot.getClass(key).getNode().getName(), ids);
        return true;
    }

    @Override
    public boolean execute(int key, Object value) {
        return this.collect(key, (IntArrayValue) value);
    }
}
