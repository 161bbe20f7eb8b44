/*
 * Reads a binary tree collection from its root reference and count field, and yields node items in
 * order through a TreeIterator. The Left, Right and Item offsets are taken from the root node's
 * class on the first iterator call and kept on this adapter, where the iterator reads them.
 * getSize only reads count, and returns -1 when that field is missing.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import java.util.Stack;

class TreeAdapter extends CollectionAdapter {
    private final int rootOffset;
    private final int countOffset;

    /**
     * These stay -1 until isNodeValid resolves them from a node's class.
     */
    int leftOffset = -1;
    int rightOffset = -1;
    int itemOffset = -1;
    private boolean initialized;

    public TreeAdapter(ClassDescriptor descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.rootOffset = descriptor.fieldIndex("root");
        this.countOffset = descriptor.intFieldIndex("count");
    }

    @Override
    public int getSize(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int size;
        if (this.countOffset < 0) {
            size = -1;
        } else {
            size = (int) snapshot.readPrimitiveField(selection, this.countOffset);
        }
        return size;
    }

    public boolean isNodeValid(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // node field offsets are resolved lazily from the first node seen
        if (!this.initialized) {
            // Only the first node checked sets the offsets, so every later tree served by this
            // adapter is read with them.
            ClassDescriptor descriptor = snapshot.getClassOfObject(selection);
            this.leftOffset = descriptor.fieldIndex("Left");
            this.rightOffset = descriptor.fieldIndex("Right");
            this.itemOffset = descriptor.fieldIndex("Item");
            this.initialized = true;
        }
        return this.leftOffset >= 0 && this.rightOffset >= 0 && this.itemOffset >= 0;
    }

    @Override
    public final ObjectCursor iterator(HeapSnapshot snapshot, int selection) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        ObjectCursor cursor;

        // A missing root field, a null root, or a node class lacking any of the three fields gives
        // the empty cursor.
        if (this.rootOffset < 0) {
            RangeCursor n = EMPTY_NODE_CURSOR;
            if (n == null) throw new IllegalStateException("Method must not return null");
            cursor = n;
        } else {
            int root = snapshot.getReference(selection, 1 + this.rootOffset);
            if (root == 0) {
                RangeCursor n = EMPTY_NODE_CURSOR;
                if (n == null) throw new IllegalStateException("Method must not return null");
                cursor = n;
            } else if (!isNodeValid(snapshot, root)) {
                RangeCursor n = EMPTY_NODE_CURSOR;
                if (n == null) throw new IllegalStateException("Method must not return null");
                cursor = n;
            } else {
                // the iterator pushes the root and its left chain itself
                Stack<Integer> stack = new Stack<Integer>();

                // Each call gets its own stack, so separate traversals share only the cached
                // offsets.
                TreeIterator iterator = new TreeIterator(this, root, snapshot, stack);
                cursor = iterator;
            }
        }

        return cursor;
    }
}
