/*
 * Forwards FilteredTreeModel notifications to the JTree listeners held by a TreeModelAdapter. A
 * single node change becomes treeNodesChanged carrying that node's path. Every afterChange,
 * whatever its kind, becomes treeStructureChanged at the root path.
 */
package com.alvero.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class TreeModelEventRelay implements FilteredTreeListener {
  final TreeModelAdapter owner;

  public TreeModelEventRelay(TreeModelAdapter owner) {
    this.owner = owner;
  }

  public void onNodeChanged(FilteredTreeModel model, Object changedNode) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (changedNode == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    TreePath path = owner.model.getPath(changedNode);
    TreeModelEvent event = new TreeModelEvent(this, path);
    for (Object o : owner.listeners) {
      // owner is a raw TreeModelAdapter, so its list iterates as Object and each entry has to be
      // cast.
      TreeModelListener listener = (TreeModelListener)o;
      listener.treeNodesChanged(event);
    }
  }

  public void afterChange(FilteredTreeModel model, ChangeKind kind) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (kind == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    TreeModelEvent event = new TreeModelEvent(this, owner.model.getRootPath());
    for (Object o : owner.listeners) {
      TreeModelListener listener = (TreeModelListener)o;
      listener.treeStructureChanged(event);
    }
  }
}
