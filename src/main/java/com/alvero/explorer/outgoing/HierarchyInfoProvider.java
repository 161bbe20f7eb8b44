/*
 * Answers context lookups for the class hierarchy tree from its single selected node. The object
 * group is an InstancesOfClass for that node, the class name comes from the node's ClassName, and
 * the view set is the view's objectSet. Single objects are never offered.
 */
package com.alvero.explorer.outgoing;

import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import org.jetbrains.annotations.NotNull;

final class HierarchyInfoProvider extends UiContext {
  @NotNull final DominatorTreeView snapshot;
  private HierarchyInfoProvider(DominatorTreeView snapshot) {
    this.snapshot = snapshot;
  }

  @Override
  public Object getValue(@NotNull ContextKey key) {
    if (ContextKey.MEM_OBJECT == key) return null;
    if (ContextKey.MEM_OBJECT_GROUP == key) {
      ObjectNode treeNode = snapshot.tree.getSingleSelected();
      // No selected node yields null for both the group and the class name.
      if (treeNode == null) return null;
      return new InstancesOfClass(this, treeNode);
    }
    if (ContextKey.HINT == key)
      return new HelpHint(HelpTopics.classHierarchy, "Class hierarchy");
    if (ContextKey.CLASS_NAME_OBJ == key) {
      ObjectNode treeNode = snapshot.tree.getSingleSelected();
      if (treeNode == null) return null;
      return treeNode.getObject().getName();
    }
    if (key == ContextKey.VIEW_SET)
      return snapshot.objectSet;
    return null;
  }

  public HierarchyInfoProvider(DominatorTreeView snapshot, NodeFilter marker) {
    this(snapshot);
  }

}
