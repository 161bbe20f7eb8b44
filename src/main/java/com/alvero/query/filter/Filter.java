/*
 * Base for query filters, each of which computes a set of heap objects from a snapshot; describe
 * throws unless a subclass overrides it.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

public abstract class Filter {
  public abstract SnapshotObject evaluate(HeapSnapshot snapshot);

  public String describe() {
    throw new UnsupportedOperationException();
  }
}
