package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Adapts a HeapSnapshot to HeapIndex. Each method forwards its arguments unchanged to one snapshot
 * call: getLength to getDominator, getKind to getRefCount, and total to getStorageHandle.
 */
final class LutHeapIndex extends HeapIndex {
    final HeapSnapshot lut;

    LutHeapIndex(HeapSnapshot lut) {
        super();
        this.lut = lut;
    }

    @Override
    public ClassDescriptor getEntry(int index) {
        return lut.getClass(index);
    }

    @Override
    public int size() {
        return lut.getObjectCount();
    }

    @Override
    public int getLength(int index) {
        return lut.getDominator(index);
    }

    @Override
    public void set(int index, int i, int oid) {
        lut.setReference(index, i, oid);
    }

    @Override
    public int find(int index, int i) {
        return lut.getReference(index, i);
    }

    @Override
    public int getKind(int index) {
        return lut.getRefCount(index);
    }

    @Override
    public long total() {
        return lut.getStorageHandle();
    }
}
