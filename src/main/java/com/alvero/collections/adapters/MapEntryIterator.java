/*
 * Steps through the first size slots of a map's parallel keys and values arrays, from the highest
 * index down. It reads the key and value references at the current index on demand.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class MapEntryIterator implements RangeCursor {
    final int size;
    /**
     * keyed and valued are true when the keys or values array is primitive, and then value or
     * getUnitWeight returns 0.
     */
    final boolean keyed;
    final HeapSnapshot heap;
    final int keyRef;
    final boolean valued;
    final int valueRef;
    final MapAdapter owner;
    // items remaining
    int index;

    MapEntryIterator(MapAdapter owner,
                     int size,
                     boolean keyed, HeapSnapshot heap, int keyRef,
                     boolean valued, int valueRef) {
        this.owner = owner;
        this.size = size;
        this.keyed = keyed;
        this.heap = heap;
        this.keyRef = keyRef;
        this.valued = valued;
        this.valueRef = valueRef;

        this.index = size;
    }

    @Override
    public boolean advance() {
        this.index--;
        if (this.index < 0) return false;

        return true;
    }

    @Override
    public int getValue() {
        // An entry has no object of its own here; the key and value come from value and
        // getUnitWeight.
        return 0;
    }

    @Override
    public int value() {
        // primitive arrays hold no object references
        if (this.keyed) return 0;
        return this.heap.getReference(this.keyRef, 1 + this.index);
    }

    @Override
    public int getUnitWeight() {
        if (this.valued) return 0;
        return this.heap.getReference(this.valueRef, 1 + this.index);
    }
}
