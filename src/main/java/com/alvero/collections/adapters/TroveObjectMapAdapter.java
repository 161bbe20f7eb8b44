/*
 * Lists the object values of primitive-keyed maps in a heap snapshot by scanning the _values array
 * with THashMapAdapter.SlotCursor, so null slots are skipped.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Trove's maps from primitives to objects: the keys are primitive, so the elements are the
 * non-null entries of the _values array.
 */
final class TroveObjectMapAdapter extends FilterStep {
  private final int valuesOffset;
  private final int sizeOffset;

  TroveObjectMapAdapter(ClassDescriptor clazz) {
    valuesOffset = clazz.findReferenceOffset("_values");
    sizeOffset = clazz.intFieldIndex("_size");
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    return sizeOffset < 0 ? NO_INDEX : (int) heap.readPrimitiveField(instanceId, sizeOffset);
  }

  @Override
  public RangeCursor select(HeapSnapshot heap, int instanceId) {
    int values = valuesOffset < 0 ? 0 : heap.getReference(instanceId, valuesOffset + 1);
    if (values == 0) return EMPTY_NODE_CURSOR;
    // The markers are left at 0, so only null slots are skipped; values 0 gives every element a
    // unit weight of 0.
    return new THashMapAdapter.SlotCursor(heap, values, 0, new int[2]);
  }
}
