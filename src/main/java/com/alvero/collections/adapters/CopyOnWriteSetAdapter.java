/*
 * Wraps the list held in the al field. The offset that the base constructor found from fieldNames
 * is replaced, so reads go through al.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class CopyOnWriteSetAdapter extends ContainerAdapter  {
  final ClassDescriptor clazz;

  CopyOnWriteSetAdapter(ClassDescriptor parent, String[] fieldNames, ClassDescriptor clazz) {
    super(parent, fieldNames);
    this.clazz = clazz;
    fieldOffset = clazz.getFieldOffset("al");
  }
}
