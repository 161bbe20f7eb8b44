/*
 * Complements a child filter's result: the set from getParentObject of the child's result is
 * inverted in place and returned.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

public final class NotFilter extends Filter {
  private final Filter child;

  public NotFilter(Filter child) {
    this.child = child;
  }
  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    SnapshotObject result = child.evaluate(snapshot).getParentObject();
    result.invert();
    return result;
  }
}
