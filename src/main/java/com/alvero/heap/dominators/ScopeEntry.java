/*
 * Immutable pair of a reachability kind and the set of objects in that scope; it is the target of
 * each reachability row.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import org.jetbrains.annotations.NotNull;

final class ScopeEntry {
  final Reachability kind;
  final SnapshotObject objects;

  public ScopeEntry(@NotNull Reachability kind, @NotNull SnapshotObject objects) {
    this.kind = kind;
    this.objects = objects;
  }
}
