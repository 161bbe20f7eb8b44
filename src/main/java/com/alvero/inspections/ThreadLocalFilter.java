/*
 * Reference filter for path searches that rejects any node whose dominator equals the id from
 * ThreadLocalValueFinder.threadLocalEntryClassId, computed once at construction.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ReferenceFilter;

class ThreadLocalFilter implements ReferenceFilter {
  private final HeapSnapshot snapshot;
  private final int threadLocalType;

  private ThreadLocalFilter(HeapSnapshot _snapshot) {
    if (_snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = _snapshot;

    threadLocalType = ThreadLocalValueFinder.threadLocalEntryClassId(_snapshot);
  }

  @Override
  public boolean acceptsNode(int id) {
    return snapshot.getDominator(id) != threadLocalType;
  }

  @Override
  public boolean acceptsEdge(int from, int to) {
    // An edge is accepted exactly when its source node is accepted; the target is not checked.
    return acceptsNode(from);
  }

  /**
   * Public entry that delegates to the private constructor; the marker is unused, and
   * ThreadLocalPathsAction passes null.
   */
  public ThreadLocalFilter(HeapSnapshot snapshot, ConstructorMarker2 marker) {
    this(snapshot);
  }
}
