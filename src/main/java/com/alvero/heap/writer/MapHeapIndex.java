package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot2;

/**
 * Adapts a HeapSnapshot2 to HeapIndex. Each method forwards to one map call: getEntry to
 * getObject, getLength to getClassId, find to getRef, getKind to getRefCount, and total to
 * registerAll.
 */
final class MapHeapIndex extends HeapIndex {
    final HeapSnapshot2 map;

    MapHeapIndex(HeapSnapshot2 map) {
        super();
        this.map = map;
    }

    @Override
    public ClassDescriptor getEntry(int index) {
        return map.getObject(index);
    }

    @Override
    public int size() {
        return map.getObjectCount();
    }

    @Override
    public int getLength(int index) {
        return map.getClassId(index);
    }

    @Override
    public void set(int index, int i, int oid) {
        map.setReference(index, i, oid);
    }

    @Override
    public int find(int index, int i) {
        return map.getRef(index, i);
    }

    @Override
    public int getKind(int index) {
        return map.getRefCount(index);
    }

    @Override
    public long total() {
        return map.registerAll();
    }
}
