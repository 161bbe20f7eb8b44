/*
 * Walks a linked queue or deque from its head or first field along each node's next link, yielding
 * node items. The next and item offsets are read from the first node seen and cached in fields
 * that LinkedListCursor reads. They then apply to every later instance this adapter handles.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class LinkedListAdapter extends CollectionAdapter {
  private final int headOffset;
  int nextOffset = NO_INDEX;
  int itemOffset = NO_INDEX;
  private boolean resolved;

  public LinkedListAdapter(ClassDescriptor clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    headOffset = clazz.findFieldOffset(new String[]{"head", "first"});
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return heap.getStatistics().countReachable(heap, this, instanceId);
  }

  @Override
  public final ObjectCursor iterator(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (headOffset < 0) return EMPTY_CURSOR;
    int head = heap.getReference(instanceId, 1 + headOffset);
    if (head == 0) return EMPTY_CURSOR;
    // node field offsets are taken from the class of the first node
    if (!resolved) {
      ClassDescriptor nodeClass = heap.getClassOfObject(head);
      nextOffset = nodeClass.getFieldOffset("next");
      itemOffset = nodeClass.getFieldOffset("item");
      // An empty list leaves resolved false, so the lookup waits for the first non-empty instance.
      resolved = true;
    }
    // Without the node fields the chain can't be followed, so the list is treated as empty.
    if (nextOffset < 0 || itemOffset < 0) return EMPTY_CURSOR;
    return new LinkedListCursor(this, head, heap);
  }
}
