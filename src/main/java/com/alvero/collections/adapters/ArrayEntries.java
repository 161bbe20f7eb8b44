/*
 * Exposes the elements of an object's backing reference array, found in a field named "a" or
 * "array", as a cursor, and reports that array's length as the size. A missing field or a null
 * array gives size -1 and an empty cursor.
 */
package com.alvero.collections.adapters;

import org.jetbrains.annotations.NotNull;

class ArrayEntries extends CollectionAdapter {
  private final int arrayOffset;

  public ArrayEntries(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    // A negative offset means neither name was found, and both methods check for it before reading
    // anything.
    arrayOffset = descriptor.findAnyReferenceOffset(new String[]{"a", "array"});
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    if (arrayOffset < 0) return -1;
    int array = heap.getReference(object, arrayOffset + 1);
    return array == 0 ? -1 : heap.getArrayLength(array, 0);
  }

  @NotNull
  @Override public final ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    ObjectCursor resultForNoValues = arrayOffset >= 0 ? null : EMPTY_CURSOR;
    if (resultForNoValues != null) return resultForNoValues;

    int array = heap.getReference(object, arrayOffset + 1);
    if (array == 0) return EMPTY_CURSOR;

    int length = heap.getArrayLength(array, 0);
    return new ArrayIterator2(this, length, heap, array);
  }
}
