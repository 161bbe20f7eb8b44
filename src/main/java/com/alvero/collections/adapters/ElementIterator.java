/*
 * Enumerates the items hung off the nodes of a linked ring. It starts at a given node and uses the
 * next and item field offsets held by its ListIndex owner.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ElementIterator implements ObjectCursor {
    final int start;
    int value;
    int current;
    final HeapSnapshot heap;
    final ListIndex owner;

    ElementIterator(ListIndex owner, int selection, HeapSnapshot heap) {
        this.owner = owner;
        this.start = selection;
        this.heap = heap;

        this.current = selection;
    }

    @Override
    public boolean advance() {
        // walks the circular list once, skipping nodes without an item
        while (true) {
            int node = this.current;
            if (node == 0) return false;

            this.current = this.heap.getReference(node, 1 + this.owner.nextOffset);
            // Reaching the start node again, or a null next link, ends the walk after this node,
            // so a single node linked to itself is yielded once.
            if (this.current == this.start) this.current = 0;

            this.value = this.heap.getReference(node, 1 + this.owner.itemOffset);
            if (this.value == 0) continue;

            return true;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
