/*
 * Enumerates values stored in several linked lists: m_headList points to a chain of list nodes,
 * each with an m_head value node and an m_nextList link, and value nodes hold m_value and m_next.
 * List-node offsets are resolved in iterator from the first list node's class. Value-node offsets
 * are resolved by isValid, which HeadListIterator calls with the first head it finds. Both sets
 * are cached once in package-visible fields that the iterator reads.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import org.jetbrains.annotations.NotNull;

class HeadListEntries extends CollectionAdapter {
  private final int headListOffset;
  int nextListOffset = -1;
  int headOffset = -1;
  int nextOffset = -1;
  int valueOffset = -1;
  private boolean headsResolved;
  private boolean valueLayoutResolved;

  public HeadListEntries(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    headListOffset = descriptor.findReferenceOffset("m_headList");
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    return heap.getStatistics().countReachable(heap, this, object);
  }

  /**
   * Resolves the value-node layout on the first call only, so later calls just report whether
   * those offsets were found.
   */
  public boolean isValid(com.alvero.heap.model.@NotNull HeapSnapshot heap, int headValue) {
    if (!valueLayoutResolved) {
      ClassDescriptor descriptor = heap.getClassOfObject(headValue);
      valueOffset = descriptor.findReferenceOffset("m_value");
      nextOffset = descriptor.findReferenceOffset("m_next");
      valueLayoutResolved = true;
    }
    return valueOffset >= 0 && nextOffset >= 0;
  }

  @NotNull
  @Override public final ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    ObjectCursor resultForNoValues = headListOffset >= 0 ? null : EMPTY_CURSOR;
    if (resultForNoValues != null) return resultForNoValues;

    int headListArray = heap.getReference(object, headListOffset + 1);
    if (headListArray == 0) return EMPTY_CURSOR;

    if (!headsResolved) {
      ClassDescriptor descriptor = heap.getClassOfObject(headListArray);
      headOffset = descriptor.findReferenceOffset("m_head");
      nextListOffset = descriptor.findReferenceOffset("m_nextList");
      headsResolved = true;
    }

    ObjectCursor invalidLayoutResult = headOffset >= 0 && nextListOffset >= 0 ? null : EMPTY_CURSOR;
    if (invalidLayoutResult != null) return invalidLayoutResult;

    return new HeadListIterator(this, headListArray, heap);
  }
}
