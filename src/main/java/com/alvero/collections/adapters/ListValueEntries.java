/*
 * Enumerates values of a singly linked list whose head is in the object's m_head field and whose
 * nodes carry m_next and m_value. Node offsets are resolved once from the first head's class and
 * kept in package-visible fields that ListValueIterator reads, so later lists are assumed to use
 * the same node class.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import org.jetbrains.annotations.NotNull;

class ListValueEntries extends CollectionAdapter {
  private final int headOffset;
  int nextOffset = -1;
  int valueOffset = -1;
  private boolean resolved;

  public ListValueEntries(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    headOffset = descriptor.findReferenceOffset("m_head");
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    // Counting is delegated to the snapshot's statistics, which receive this adapter.
    return heap.getStatistics().countReachable(heap, this, object);
  }

  @NotNull
  @Override public final ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    ObjectCursor resultForNoValues = headOffset >= 0 ? null : EMPTY_CURSOR;
    if (resultForNoValues != null) return resultForNoValues;

    int head = heap.getReference(object, headOffset+1);
    if (head == 0) return EMPTY_CURSOR;

    if (!resolved) {
      ClassDescriptor headDescriptor = heap.getClassOfObject(head);
      nextOffset = headDescriptor.findReferenceOffset("m_next");
      valueOffset = headDescriptor.findReferenceOffset("m_value");
      resolved = true;
    }

    // A failed lookup stays cached, so this adapter then returns an empty cursor for every object.
    ObjectCursor invalidLayoutResult = nextOffset >= 0 && valueOffset >= 0 ? null : EMPTY_CURSOR;
    if (invalidLayoutResult != null) return invalidLayoutResult;

    return new ListValueIterator(this, head, heap);
  }
}
