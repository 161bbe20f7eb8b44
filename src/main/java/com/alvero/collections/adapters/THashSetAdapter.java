/*
 * Lists the live elements of hash sets in a heap snapshot by handing the _set array to
 * THashMapAdapter.SlotCursor, which skips null and marker slots.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Trove's THashSet: the elements are the used slots of the _set array, the size is _size.
 */
final class THashSetAdapter extends FilterStep {
  private final int keysOffset;
  private final int sizeOffset;

  THashSetAdapter(ClassDescriptor clazz) {
    keysOffset = clazz.findReferenceOffset("_set");
    sizeOffset = clazz.intFieldIndex("_size");
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    return sizeOffset < 0 ? NO_INDEX : (int) heap.readPrimitiveField(instanceId, sizeOffset);
  }

  @Override
  public RangeCursor select(HeapSnapshot heap, int instanceId) {
    int keys = keysOffset < 0 ? 0 : heap.getReference(instanceId, keysOffset + 1);
    if (keys == 0) return EMPTY_NODE_CURSOR;
    // values is passed as 0, so every element's unit weight is 0.
    return new THashMapAdapter.SlotCursor(heap, keys, 0, THashMapAdapter.markers(heap));
  }
}
