/*
 * Reads an array-backed collection from a heap snapshot through field offsets looked up on its
 * class: getSize uses the size field or counts non-null slots, and iterator walks the slots as a
 * cursor, wrapping from a head index when one is set.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Collections that keep their elements in an array field: java.util.ArrayList here, and through
 * subclasses Vector, PriorityQueue, ArrayBlockingQueue and the .NET List. A subclass sets the
 * field offsets it has; a missing size or head/tail stays NO_INDEX.
 */
class IndexedAdapter extends CollectionAdapter {
  int elementsOffset;
  int sizeOffset;
  int headOffset;
  int tailOffset;

  IndexedAdapter(ClassDescriptor clazz) {
    elementsOffset = clazz.fieldIndex("elementData");
    sizeOffset = clazz.intFieldIndex("size");
    headOffset = NO_INDEX;
    tailOffset = NO_INDEX;
  }

  private int elements(HeapSnapshot heap, int instanceId) {
    // Without an elements field this gives 0, which the callers treat as having no array.
    return elementsOffset == NO_INDEX ? 0 : heap.getReference(instanceId, elementsOffset + 1);
  }

  /**
   * The size field when there is one; otherwise the number of non-null elements, which a
   * circular buffer clears when it takes one out.
   */
  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    if (sizeOffset != NO_INDEX) {
      return (int) heap.readPrimitiveField(instanceId, sizeOffset);
    }
    int array = elements(heap, instanceId);
    if (array == 0) {
      // With neither a size field nor an array, NO_INDEX is returned in place of a size.
      return NO_INDEX;
    }
    int count = 0;
    for (int i = 0, length = heap.getArrayLength(array, 0); i < length; i++) {
      if (heap.getReference(array, i + 1) != 0) {
        count++;
      }
    }
    return count;
  }

  /**
   * In order: the first size slots, or with head and tail the slots from head around the array.
   * Null slots are skipped.
   */
  @Override
  public ObjectCursor iterator(HeapSnapshot heap, int instanceId) {
    int array = elements(heap, instanceId);
    if (array == 0) {
      return EMPTY_CURSOR;
    }
    int length = heap.getArrayLength(array, 0);
    // The size is capped at the array length, so the walk stays inside the array.
    int count = sizeOffset != NO_INDEX ? Math.min(length, (int) heap.readPrimitiveField(instanceId, sizeOffset)) : length;
    int first = headOffset != NO_INDEX ? (int) heap.readPrimitiveField(instanceId, headOffset) : 0;
    return new ObjectCursor() {
      // step starts at -1, so the first advance pre-increments it to slot 0 of the walk.
      int step = -1;
      int value;

      @Override
      public boolean advance() {
        while (++step < count) {
          // The modulo wraps circular buffers: with length 8, head 6 and count 4, slots 6, 7, 0
          // and 1 are read.
          value = heap.getReference(array, (first + step) % length + 1);
          if (value != 0) {
            return true;
          }
        }
        return false;
      }

      @Override
      public int getValue() {
        return value;
      }
    };
  }
}
