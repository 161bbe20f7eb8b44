/*
 * Sets the IndexedAdapter offsets for a list whose elements sit in _items or _array and whose
 * count is _size, with no head or tail positions.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class ArrayListAdapter extends IndexedAdapter {
  final ClassDescriptor clazz;

  ArrayListAdapter(ClassDescriptor parent, ClassDescriptor clazz) {
    super(parent);
    this.clazz = clazz;
    elementsOffset = clazz.findFieldOffset(new String[]{"_items", "_array"});
    sizeOffset = clazz.getOptionalFieldOffset("_size");
    headOffset = NO_INDEX;
    tailOffset = NO_INDEX;
  }
}
