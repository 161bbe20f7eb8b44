/*
 * Turns a set's element cursor, already advanced onto its first entry, into entry, key and value
 * reads. It uses the offsets cached on its SetAdapter owner.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class SetEntryIterator implements RangeCursor {
    int node;
    boolean hasMore;
    final ObjectCursor delegate;
    final HeapSnapshot heap;
    final SetAdapter owner;

    SetEntryIterator(SetAdapter owner, ObjectCursor delegate, HeapSnapshot heap) {
        this.owner = owner;
        this.delegate = delegate;
        this.heap = heap;

        this.hasMore = true;
    }

    @Override
    public boolean advance() {
        if (!this.hasMore) return false;

        // the delegate is already positioned on the current entry
        this.node = this.delegate.getValue();

        // With entries A and B, the first call returns A and moves the delegate to B. The second
        // returns B and records that none remain, and the third returns false.
        this.hasMore = this.delegate.advance();
        return true;
    }

    @Override
    public int getValue() {
        return this.node;
    }

    @Override
    public int value() {
        return this.heap.getReference(this.node, 1 + this.owner.keyOffset);
    }

    @Override
    public int getUnitWeight() {
        return this.heap.getReference(this.node, 1 + this.owner.valueOffset);
    }
}
