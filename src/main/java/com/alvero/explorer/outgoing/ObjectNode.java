/*
 * Tree node pairing a view with an id; both name accessors resolve the id through
 * heap.getClass(objectId).getNode() on every call, with no caching, and return the full or simple
 * name.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.ClassName;
import org.jetbrains.annotations.NotNull;

final class ObjectNode {

  final int objectId;
  @NotNull
  final DominatorTreeView snapshot;

  public ObjectNode(DominatorTreeView snapshot, int objectId) {
    this.snapshot = snapshot;
    this.objectId = objectId;
  }

  public String getClassName() {
    return getObject().getName().getName();
  }

  public String getDisplayName() {
    ClassName objectName = getObject();
    return objectName.getName().getSimpleName();
  }

  final ClassName getObject() {
    return snapshot.heap.getClass(objectId).getNode();
  }
}
