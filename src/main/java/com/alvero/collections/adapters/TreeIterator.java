/*
 * Walks a binary tree in order with an explicit stack. The constructor stacks the root's left
 * chain, and each advance pops the next node and stacks the left chain of that node's right child.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;
import java.util.Stack;

class TreeIterator implements ObjectCursor {
    final int start;
    int current;
    final Stack stack;
    final TreeAdapter owner;
    final HeapSnapshot heap;

    TreeIterator(TreeAdapter owner, int selection, HeapSnapshot heap, Stack stack) {
        this.owner = owner;
        this.start = selection;
        this.heap = heap;
        this.stack = stack;

        pushLeft(selection);
    }

    // pushes the node and all of its left descendants
    void pushLeft(int left) {
        int next = left;
        while (next != 0) {
            next = this.heap.getReference(next, 1 + this.owner.leftOffset);
            this.stack.push(left);
            left = next;
        }
    }

    @Override
    public boolean advance() {
        // For a root 5 with children 3 and 8, the stack starts as 5, 3. Advances land on 3, then
        // on 5 after stacking 8, then on 8, then return false on the empty stack.
        int size = this.stack.size();
        if (size == 0) {
            return false;
        }

        this.current = ((Integer) this.stack.pop());
        int next = this.heap.getReference(this.current, 1 + this.owner.rightOffset);
        if (next != 0) {
            pushLeft(next);
        }
        return true;
    }

    @Override
    public int getValue() {
        return this.heap.getReference(this.current, 1 + this.owner.itemOffset);
    }
}
