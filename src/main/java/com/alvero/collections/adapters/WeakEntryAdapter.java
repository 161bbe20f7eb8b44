/*
 * A ListStep for WeakHashMap entries that takes the key from the referent field, along with the
 * next and value fields.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

final class WeakEntryAdapter extends ListStep {
  final ClassDescriptor clazz;

  WeakEntryAdapter(ClassDescriptor parent, ClassDescriptor clazz) {
    super(parent);
    this.clazz = clazz;
    keyField = clazz.getFieldOffset("referent");
    nextField = clazz.findFieldOffset("next");
    valueField = clazz.findFieldOffset("value");
  }
}
