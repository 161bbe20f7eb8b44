/*
 * Walks a ring buffer of object references from the last live slot back to head, reading one
 * reference per advance.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ArrayIterator implements ObjectCursor {
    final int total;
    // items remaining
    int remaining;
    final int head;
    final int capacity;
    final int arrayRef;
    final HeapSnapshot heap;
    int value;
    final ArrayAdapter owner;

    ArrayIterator(ArrayAdapter owner, int total, int head, int cap, HeapSnapshot heap, int arrRef) {
        this.owner = owner;

        this.total = total;
        this.head = head;
        this.capacity = cap;

        this.heap = heap;
        this.arrayRef = arrRef;
        this.remaining = total;
    }

    @Override
    public boolean advance() {
        this.remaining--;
        if (this.remaining < 0) {
            return false;
        }

        // remaining is decremented before use. With head 6, capacity 8 and total 3, the slots read
        // are 0, then 7, then 6. Once remaining drops below zero, advance keeps returning false.
        int offset = (this.head + this.remaining) % this.capacity;
        this.value = this.heap.getReference(this.arrayRef, 1 + offset);

        return true;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
