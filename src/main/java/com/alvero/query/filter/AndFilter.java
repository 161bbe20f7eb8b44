/*
 * Intersects the object sets of two or more child filters, evaluating the children in order.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

public final class AndFilter extends Filter {
  private final Filter[] children;

  public AndFilter(Filter[] children) {
    super();
    if (children == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Fewer than two children is rejected here, so evaluate can read children[0] without a check.
    if (children.length < 2) {
      throw new IllegalArgumentException("AndSet requires at least 2 children");
    }
    this.children = children;
  }

  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    // Starts from getParentObject of the first child's result, and each later child's set is
    // intersected into it in place.
    SnapshotObject result = children[0].evaluate(snapshot).getParentObject();
    for (int i = 1; i < children.length; i++) {
      SnapshotObject oset = children[i].evaluate(snapshot);
      result.intersect(oset);
    }
    return result;
  }
}
