/*
 * Orders object records by retained size through a long comparison helper.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

import java.util.Comparator;

class RetainedSizeComparator implements Comparator<ObjectRecord> {
  @Override
  public int compare(ObjectRecord x1, ObjectRecord x2) {
    return Assertions.compareLongs(x1.retainedSize, x2.retainedSize);
  }
}
