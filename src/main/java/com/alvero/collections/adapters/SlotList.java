/*
 * Adapts a slot-array collection: m_slots holds slot objects with value and hashCode fields,
 * m_lastIndex bounds the used part, and m_count gives the size. The slot layout is resolved once
 * from slot 0's class and stored in package-visible fields read by SlotIterator.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import org.jetbrains.annotations.NotNull;

class SlotList extends CollectionAdapter {
  private final int slotsOffset;
  private final int countOffset;
  private final int lastIndexOffset;
  int valueOffset;
  int hashCodeOffset;
  private boolean resolved;

  public SlotList(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    slotsOffset = descriptor.findReferenceOffset("m_slots");
    countOffset = descriptor.findPrimitiveOffset("m_count");
    lastIndexOffset = descriptor.findPrimitiveOffset("m_lastIndex");
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    // Returns -1 when there is no m_count field.
    return countOffset < 0 ? -1 : (int)heap.readPrimitiveField(object, countOffset);
  }

  @NotNull
  @Override public final ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    ObjectCursor resultForNoValues = slotsOffset >= 0 && lastIndexOffset >= 0 ? null : EMPTY_CURSOR;
    if (resultForNoValues != null) return resultForNoValues;

    int slotsValue = heap.getReference(object, slotsOffset+1);
    if (slotsValue == 0) {
      return EMPTY_CURSOR;
    }

    int capacity = heap.getArrayLength(slotsValue, 0);
    int lastIndex = (int)heap.readPrimitiveField(object, lastIndexOffset);
    // A zero lastIndex, or one beyond the array's length, returns nothing; this keeps the
    // iterator's indices 0 to lastIndex-1 within the array.
    if (lastIndex == 0 || capacity < lastIndex) {
      return EMPTY_CURSOR;
    }

    // Slot 0 supplies the layout, so a null first slot gives an empty cursor even if later slots
    // are filled.
    int slotValue = heap.getReference(slotsValue, 1);
    if (slotValue == 0) {
      return EMPTY_CURSOR;
    }

    if (!resolved) {
      ClassDescriptor descriptor = heap.getClassOfObject(slotValue);
      valueOffset = descriptor.findReferenceOffset("value");
      hashCodeOffset = descriptor.findPrimitiveOffset("hashCode");
      resolved = true;
    }

    ObjectCursor invalidLayoutResult = valueOffset >= 0 && hashCodeOffset >= 0 ? null : EMPTY_CURSOR;
    if (invalidLayoutResult != null) return invalidLayoutResult;

    return new SlotIterator(this, lastIndex, heap, slotsValue);
  }
}
