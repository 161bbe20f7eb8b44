/*
 * A THashMapAdapter, registered for the TObject<primitive>HashMap names, whose allowsSkip returns
 * false for every instance; the heap argument is still required.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

final class TroveHashMapAdapter extends THashMapAdapter {
  public TroveHashMapAdapter(ClassDescriptor clazz) {
    super(clazz);
  }

  @Override
  public boolean allowsSkip(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return false;
  }
}
