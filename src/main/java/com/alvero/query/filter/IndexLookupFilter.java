/*
 * Hands the lookup of all objects with one Reachability key to the snapshot; the filter holds only
 * that key, which is checked for null at construction.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;

public final class IndexLookupFilter extends Filter {
  private final Reachability key;

  public IndexLookupFilter(Reachability key) {
    super();
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.key = key;
  }
  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return snapshot.getObjectsByReachability(key);
  }
}
