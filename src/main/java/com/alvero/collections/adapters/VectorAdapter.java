/*
 * Sets the IndexedAdapter offsets for a Vector: elements from elementData, the count from
 * elementCount, and no head or tail positions.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class VectorAdapter extends IndexedAdapter {
  final ClassDescriptor clazz;

  VectorAdapter(ClassDescriptor parent, ClassDescriptor clazz) {
    super(parent);
    this.clazz = clazz;
    elementsOffset = clazz.getFieldOffset("elementData");
    sizeOffset = clazz.getOptionalFieldOffset("elementCount");
    headOffset = NO_INDEX;
    tailOffset = NO_INDEX;
  }
}
