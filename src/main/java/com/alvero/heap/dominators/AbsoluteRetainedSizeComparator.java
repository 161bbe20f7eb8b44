/*
 * Orders object records by the magnitude of their retained size, so -7 ranks beside 7 rather than
 * below zero.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

public final class AbsoluteRetainedSizeComparator extends RetainedSizeComparator {
  @Override
  public int compare(ObjectRecord left, ObjectRecord right) {
    long v1 = left.retainedSize;
    long v2 = right.retainedSize;

    if (v1 == v2) {
      return 0;
    }

    // equal magnitudes: the negative value sorts after the positive one
    if (Math.abs(v1) == Math.abs(v2)) {
      // For left 5 and right -5 this returns -1, so 5 sorts first.
      return v1 < 0 ? 1 : -1;
    }

    return Assertions.compare(Math.abs(v1), Math.abs(v2));
  }
}
