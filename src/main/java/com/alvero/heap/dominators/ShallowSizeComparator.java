/*
 * Orders object records by shallow size through a long comparison helper.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

public final class ShallowSizeComparator extends ObjectComparator {
  @Override
  public int compareObjects(ObjectRecord x1, ObjectRecord x2) {
    return Assertions.compareLongs(x1.shallowSize, x2.shallowSize);
  }
}
