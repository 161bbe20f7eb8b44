/*
 * Walks a binary-tree map in a heap snapshot with an iterative in-order traversal and yields each
 * entry's key, with the entry's value as unit weight. select looks up the entry field offsets on
 * each call from the class of the root. The cursor keeps an explicit stack of pending ancestors
 * instead of recursing.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.util.collections.IntArrayValue;

/**
 * java.util.TreeMap: entries from root through left and right, in key order; each entry's key is
 * the element and its value the unit weight. The entry fields come from the class of the root.
 */
final class TreeMapAdapter extends FilterStep {
  private final int rootOffset;
  private final int sizeOffset;

  TreeMapAdapter(ClassDescriptor clazz) {
    rootOffset = clazz.findReferenceOffset("root");
    sizeOffset = clazz.intFieldIndex("size");
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    return sizeOffset < 0 ? NO_INDEX : (int) heap.readPrimitiveField(instanceId, sizeOffset);
  }

  @Override
  public RangeCursor select(HeapSnapshot heap, int instanceId) {
    int root = rootOffset < 0 ? 0 : heap.getReference(instanceId, rootOffset + 1);
    if (root == 0) return EMPTY_NODE_CURSOR;
    // The entry field offsets come from the root's class and are reused for every node in the
    // tree.
    ClassDescriptor entry = heap.getClassOfObject(root);
    int left = entry.findReferenceOffset("left");
    int right = entry.findReferenceOffset("right");
    int key = entry.findReferenceOffset("key");
    int value = entry.findReferenceOffset("value");
    // Any missing entry field makes the tree unreadable, so it is reported as empty.
    if (left < 0 || right < 0 || key < 0 || value < 0) return EMPTY_NODE_CURSOR;
    return new RangeCursor() {
      private final IntArrayValue stack = new IntArrayValue();
      private int next = root;
      private int current;

      @Override
      public boolean advance() {
        // Pushes the left spine from next, then pops the smallest pending entry and moves next to
        // its right child. Example: root B with children A and C pushes B and A and returns A; the
        // next call pops B and sets next to C; the third pushes and returns C.
        while (next != 0) {
          stack.add(next);
          next = heap.getReference(next, left + 1);
        }
        // An empty stack with no next left means every entry has been returned.
        if (stack.isEmpty()) return false;
        current = stack.removeAt(stack.size() - 1);
        next = heap.getReference(current, right + 1);
        return true;
      }

      @Override
      public int getValue() {
        return heap.getReference(current, key + 1);
      }

      @Override
      public int value() {
        return getValue();
      }

      @Override
      public int getUnitWeight() {
        return heap.getReference(current, value + 1);
      }
    };
  }
}
