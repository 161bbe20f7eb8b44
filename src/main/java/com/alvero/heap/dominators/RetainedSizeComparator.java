package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Comparisons;

import java.util.Comparator;

class RetainedSizeComparator implements Comparator<ObjectRecord> {
  @Override
  public int compare(ObjectRecord x1, ObjectRecord x2) {
    // Orders rows by their retained size alone, ignoring kind and counts.
    return Comparisons.compareLongs(x1.retainedSize, x2.retainedSize);
  }
}
