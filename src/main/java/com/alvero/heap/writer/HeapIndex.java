/*
 * Presents HeapSnapshot and HeapSnapshot2 through one set of index-based accessors. The factories
 * pick the adapter, so callers stay independent of which model backs the heap.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.HeapSnapshot2;

public abstract class HeapIndex {
    public abstract ClassDescriptor getEntry(int index);
    public abstract int size();
    public abstract int getLength(int index);
    public abstract void set(int index, int i, int oid);
    public abstract int find(int index, int i);
    public abstract int getKind(int index);
    public abstract long total();

    /**
     * Both factories reject null up front, so each adapter can hold its model without checking it
     * again.
     */
    public static HeapIndex ofLookup(HeapSnapshot lut) {
        if (lut == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return new LutHeapIndex(lut);
    }

    public static HeapIndex ofMap(HeapSnapshot2 map) {
        if (map == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return new MapHeapIndex(map);
    }
}
