/*
 * Sets the IndexedAdapter offsets for a priority queue whose array is queue or elements and whose
 * count is size, with no head or tail positions.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class PriorityQueueAdapter extends IndexedAdapter {
  final ClassDescriptor clazz;

  PriorityQueueAdapter(ClassDescriptor parent, ClassDescriptor clazz) {
    super(parent);
    this.clazz = clazz;
    elementsOffset = clazz.findFieldOffset(new String[]{"queue", "elements"});
    sizeOffset = clazz.getOptionalFieldOffset("size");
    headOffset = NO_INDEX;
    tailOffset = NO_INDEX;
  }
}
