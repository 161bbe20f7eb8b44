/*
 * Forwards size and iteration to the collection stored in a field of the wrapping object, using
 * the first of the given field names that the class has. The adapter for the referenced object's
 * class comes from getOwnerSet, so nested wrappers are unwrapped one level per call.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class ContainerAdapter extends CollectionAdapter {
  int fieldOffset;

  public ContainerAdapter(ClassDescriptor clazz, String... names) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (names == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    fieldOffset = clazz.findFieldOffset(names);
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // NO_INDEX means the size is unknown: the field is absent, the field holds null, or the
    // wrapped class has no adapter.
    if (fieldOffset < 0) return NO_INDEX;
    int instance = heap.getReference(instanceId, 1 + fieldOffset);
    if (instance == 0) return NO_INDEX;
    CollectionAdapter adapter = heap.getClassOfObject(instance).getOwnerSet();
    return adapter == null? NO_INDEX: adapter.getSize(heap, instance);
  }

  @Override
  public final ObjectCursor iterator(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (fieldOffset < 0) return EMPTY_CURSOR;
    int instance = heap.getReference(instanceId, 1 + fieldOffset);
    if (instance == 0) return EMPTY_CURSOR;
    CollectionAdapter adapter = heap.getClassOfObject(instance).getOwnerSet();
    return adapter == null? EMPTY_CURSOR: adapter.iterator(heap, instance);
  }
}
