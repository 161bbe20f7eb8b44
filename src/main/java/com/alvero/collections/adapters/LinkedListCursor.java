/*
 * Iterates node by node from the head, using the item and next offsets cached in the owning
 * LinkedListAdapter. Those offsets are resolved before the cursor is made.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class LinkedListCursor implements ObjectCursor {
  int nodeRef;
  int currentValue;
  final int head;
  final HeapSnapshot heap;
  final LinkedListAdapter owner;

  LinkedListCursor(LinkedListAdapter owner, int head, HeapSnapshot heap) {
    this.owner = owner;
    this.head = head;
    this.heap = heap;
    nodeRef = head;
  }

  // nodes with an empty item are skipped
  @Override
  public boolean advance() {
    for (;;) {
      int nodeId = nodeRef;
      if (nodeId == 0) return false;
      currentValue = heap.getReference(nodeId, 1 + owner.itemOffset);
      // The next link is read before a zero item loops back, so an empty item does not stop the
      // walk; a zero next ends it on the following pass.
      nodeRef = heap.getReference(nodeId, 1 + owner.nextOffset);
      if (currentValue != 0) return true;
    }
  }

  @Override
  public int getValue() {
    return currentValue;
  }
}
