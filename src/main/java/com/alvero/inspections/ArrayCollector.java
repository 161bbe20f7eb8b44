package com.alvero.inspections;

import a.a.au;
import a.a.r;
import com.alvero.heap.model.HeapSnapshot;

class ArrayCollector implements au {

    int index;
    final HeapSnapshot snapshot;
    final NonZeroBasedArrayGroups owner;

    ArrayCollector(NonZeroBasedArrayGroups owner, HeapSnapshot snapshot) {
        this.owner = owner;
        this.snapshot = snapshot;
    }

    /**
     * Each call writes the next slot. More calls than the array length throw
     * ArrayIndexOutOfBoundsException, and fewer leave null slots.
     */
    public boolean collect(int key, r value) {
        int[] ids = value.i();
        this.owner.groups[this.index++] = new ArrayGroup(this.snapshot.getClass(key).getDescriptor().toChunkSource(), ids);
        return true;
    }

    @Override
    public boolean execute(int key, Object value) {
        return this.collect(key, (r) value);
    }
}
