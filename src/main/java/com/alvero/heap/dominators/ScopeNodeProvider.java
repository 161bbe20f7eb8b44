/*
 * Retained-size queue that buckets each object by its age range from the graph. It never expands a
 * bucket, because successors always returns the empty array, so the ranges form a single level.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.r.retention.RetainedQueue;
import org.jetbrains.annotations.NotNull;

class ScopeNodeProvider extends RetainedQueue<AgeRange> {
  final ObjectAgeView owner;

  public ScopeNodeProvider(ObjectAgeView owner, SnapshotObject objectSet) {
    super(objectSet);
    this.owner = owner;
  }

  @Override
  protected @NotNull AgeRange nodeAt(int objectId) {
    return graph.getAgeBucket(objectId);
  }

  @Override
  protected AgeRange @NotNull [] successors(@NotNull AgeRange parent, @NotNull SnapshotObject objects) {
    return AgeRange.EMPTY;
  }
}
