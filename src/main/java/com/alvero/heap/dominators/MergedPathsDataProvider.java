/*
 * Answers context queries for the merged-paths table. The help hint is returned for any state, and
 * every other key is answered from the single selected row. The class name comes from a dominator
 * node's reference or a class-tree node's key. The object group wraps a dominator node so its id
 * range can be selected, and the view set is the panel's full id array.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.allocations.ObjectRecord;

final class MergedPathsDataProvider extends UiContext {
  final MergedPathsPanel panel;

  MergedPathsDataProvider(MergedPathsPanel panel) {
    this.panel = panel;
  }

  @Override
  public Object getValue(ContextKey key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The hint is checked before the selection, so it is available even when no row is selected.
    if (key == ContextKey.HINT) {
      return MergedPathsPanel.HINT;
    }
    // With no single selected row, every key except the hint yields null, including VIEW_SET.
    ObjectRecord item = this.panel.getSelectedItem();
    if (item == null) {
      return null;
    }
    switch (key) {
      case CLASS_NAME:
        if (item.target instanceof DominatorNode) {
          DominatorNode v = (DominatorNode) item.target;
          // Special nodes have no reference, so they have no class name.
          if (v.isSpecial()) {
            return null;
          }
          return v.getReference().getName();
        } else if (item.target instanceof ClassTreeNode) {
          return ((ClassTreeNode) item.target).getKey().getName().getName();
        } else {
          return null;
        }
      case MEM_OBJECT_GROUP:
        if (item.target instanceof DominatorNode) {
          DominatorNode v2 = (DominatorNode) item.target;
          // The group reads the panel's objectIds through this provider when a selection is
          // requested.
          return new PathObjectGroup(this, v2);
        }
        return null;
      case VIEW_SET:
        return this.panel.objectIds;
      default:
        return null;
    }
  }
}
