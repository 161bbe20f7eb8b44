/*
 * Reads a sublist view from a heap snapshot by resolving the list it views, fetching that list's
 * elementData array and walking the slots from the sublist's offset for its size. Field offsets
 * are looked up once per class in the constructor. A negative offset means the field is absent and
 * gives NO_INDEX from getSize or an empty cursor from iterator.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Sublists of array lists: size elements from offset on in the elementData array of the list
 * they view (root, the enclosing this$0, or l).
 */
final class SubListAdapter extends CollectionAdapter {
  private final int listOffset;
  private final int offsetOffset;
  private final int sizeOffset;

  SubListAdapter(ClassDescriptor clazz) {
    // The first of the three names that the class has is used, so one adapter serves sublists
    // whose back-reference is named differently.
    listOffset = clazz.findObjectField("root", "this$0", "l");
    offsetOffset = clazz.intFieldIndex("offset");
    sizeOffset = clazz.intFieldIndex("size");
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    return sizeOffset < 0 ? NO_INDEX : (int) heap.readPrimitiveField(instanceId, sizeOffset);
  }

  @Override
  public ObjectCursor iterator(HeapSnapshot heap, int instanceId) {
    // With no back-reference field the list reads as 0, which the next check turns into an empty
    // cursor.
    int list = listOffset < 0 ? 0 : heap.getReference(instanceId, listOffset + 1);
    if (list == 0 || offsetOffset < 0 || sizeOffset < 0) return EMPTY_CURSOR;
    // The elementData offset comes from the viewed list's own class, not the sublist's, because
    // the array lives there.
    int elementsField = heap.getClassOfObject(list).findReferenceOffset("elementData");
    int array = elementsField < 0 ? 0 : heap.getReference(list, elementsField + 1);
    if (array == 0) return EMPTY_CURSOR;
    int first = (int) heap.readPrimitiveField(instanceId, offsetOffset);
    // The end is clamped to the array length. Example: offset 2 and size 10 over an 8-slot array
    // stop at index 8, not 12.
    int end = Math.min(heap.getArrayLength(array, 0), first + getSize(heap, instanceId));
    return new ObjectCursor() {
      // Starts one before first because advance pre-increments; getValue is only meaningful after
      // advance has returned true.
      private int index = first - 1;

      @Override
      public boolean advance() {
        return ++index < end;
      }

      @Override
      public int getValue() {
        return heap.getReference(array, index + 1);
      }
    };
  }
}
