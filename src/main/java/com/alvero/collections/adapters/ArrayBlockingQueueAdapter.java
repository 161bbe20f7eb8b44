/*
 * Reads an ArrayBlockingQueue through IndexedAdapter, taking the element array from items and the
 * head and tail positions from takeIndex and putIndex, with no size field.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class ArrayBlockingQueueAdapter extends IndexedAdapter {
  final ClassDescriptor clazz;

  ArrayBlockingQueueAdapter(ClassDescriptor parent, ClassDescriptor clazz) {
    super(parent);
    this.clazz = clazz;
    elementsOffset = clazz.getFieldOffset("items");
    headOffset = clazz.getOptionalFieldOffset("takeIndex");
    tailOffset = clazz.getOptionalFieldOffset("putIndex");
    sizeOffset = NO_INDEX;
  }
}
