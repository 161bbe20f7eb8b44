/*
 * Enumerates values held in a chain of nodes reached from the object's m_head field, where each
 * node carries an m_array of values and an m_next link. The node layout is taken from the first
 * head seen and cached in package-visible fields that ChainedArrayIterator reads, so later objects
 * are assumed to share that node class.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import org.jetbrains.annotations.NotNull;

class ChainedArrayEntries extends CollectionAdapter {
  private final int headOffset;
  int arrayOffset = -1;
  int nextOffset = -1;
  private boolean resolved;

  public ChainedArrayEntries(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    headOffset = descriptor.findReferenceOffset("m_head");
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    // The count is delegated to the snapshot's statistics, which receive this adapter.
    return heap.getStatistics().countReachable(heap, this, object);
  }

  @NotNull
  @Override public final ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    ObjectCursor resultForNoValues = headOffset >= 0 ? null : EMPTY_CURSOR;
    if (resultForNoValues != null) return resultForNoValues;

    int head = heap.getReference(object, headOffset+1);
    if (head == 0) return EMPTY_CURSOR;

    if (!resolved) {
      ClassDescriptor descriptor = heap.getClassOfObject(head);
      arrayOffset = descriptor.findReferenceOffset("m_array");
      nextOffset = descriptor.findReferenceOffset("m_next");
      resolved = true;
    }

    // Checked on every call because resolution runs only once, so a failed lookup keeps returning
    // an empty cursor for every object.
    ObjectCursor invalidLayoutResult = arrayOffset >= 0 && nextOffset >= 0 ? null : EMPTY_CURSOR;
    if (invalidLayoutResult != null) return invalidLayoutResult;

    return new ChainedArrayIterator(this, head, heap);
  }
}
