package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Comparisons;

public final class ShallowSizeComparator extends ObjectComparator {
  @Override
  public int compareObjects(ObjectRecord x1, ObjectRecord x2) {
    // Orders rows by their shallow size alone, ignoring kind and counts.
    return Comparisons.compareLongs(x1.shallowSize, x2.shallowSize);
  }
}
