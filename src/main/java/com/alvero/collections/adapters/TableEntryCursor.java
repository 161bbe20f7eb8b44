/*
 * Walks the bucket array of a non-segmented ConcurrentHashMap from its last slot down, yielding
 * each bin's node. It relies on the tree bin and forwarding node class ids, and on the first
 * offset, which the owning adapter resolves before the cursor is built.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class TableEntryCursor implements ObjectCursor {
  int currentIndex;
  int currentValue;
  final int start;
  final HeapSnapshot heap;
  final int table;
  final ConcurrentHashMapAdapter owner;

  TableEntryCursor(ConcurrentHashMapAdapter owner, int start, HeapSnapshot heap, int table) {
    this.owner = owner;
    this.start = start;
    this.heap = heap;
    this.table = table;
    currentIndex = start;
  }

  // a forwarding node ends the walk; a tree bin yields its first node
  @Override
  public boolean advance() {
    for (;;) {
      if (--currentIndex < 0) return false;
      int instanceId = heap.getReference(table, 1 + currentIndex);
      if (instanceId == 0) continue;
      int clazz = heap.getDominator(instanceId);
      if (clazz == owner.forwardingNodeClass) return false;
      if (clazz == owner.treeBinClass) {
        // Without the first offset a tree bin can't be entered, so the walk stops here.
        if (owner.treeBinFirstOffset < 0) return false;
        currentValue = heap.getReference(instanceId, 1 + owner.treeBinFirstOffset);
        // A tree bin whose first is 0 yields nothing, and the loop moves on to the next lower
        // slot.
        if (currentValue > 0) return true;
      } else {
        currentValue = instanceId;
        return true;
      }
    }
  }

  @Override
  public int getValue() {
    return currentValue;
  }
}
