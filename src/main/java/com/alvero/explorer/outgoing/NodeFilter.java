/*
 * Tree walker over hierarchy nodes that accepts every node except the one whose id equals the
 * view's objectId; that node is handed to consumer and rejected.
 */
package com.alvero.explorer.outgoing;

import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeWalker;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

class NodeFilter extends TreeWalker {

  @NotNull final ObjectRef consumer;
  @NotNull final DominatorTreeView snapshot;

  public NodeFilter(DominatorTreeView snapshot, FilteredTreeModel model, ObjectRef consumer) {
    super(model);
    this.snapshot = snapshot;
    this.consumer = consumer;
  }

  protected boolean accept(@NotNull ObjectNode element) {
    if (element.objectId != snapshot.objectId) return true;
    consumer.setValue(element);
    return false;
  }

  @Override
  protected boolean accept(@NotNull Object element) {
    // The untyped override casts, so every element walked must be an ObjectNode.
    return accept((ObjectNode) element);
  }
}
