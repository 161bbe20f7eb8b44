/*
 * Tree model of ObjectNode elements whose links come from heap.getInstanceSize: the value it
 * returns for an id is used as that id's parent, and 0 ends the chain. The walk starts at the
 * view's objectId, and the chain's last nonzero id is the single root. A node's children are
 * looked for first on that chain, then among the view's objectIds. One Name column sorts by class
 * name ignoring case and renders through NodeRow.
 */
package com.alvero.explorer.outgoing;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

final class ClassHierarchyTree extends FilteredTreeModel {
  @NotNull
  final DominatorTreeView snapshot;

  private ClassHierarchyTree(DominatorTreeView snapshot) {
    super(new ObjectNode[0]);
    this.snapshot = snapshot;
    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    columns.add(new ColumnDefinition("Name", (first, second) -> ((ObjectNode) first).getClassName().compareToIgnoreCase(((ObjectNode) second).getClassName()), new NodeRow(this, snapshot)));
    setColumns(columns, 0);
  }


  public boolean hasNoSubclasses(@NotNull ObjectNode element) {
    final int classId = element.objectId;
    // Checks both sources that getChildren draws from, the chain first.
    for (int o = snapshot.objectId; o != 0; o = snapshot.heap.getInstanceSize(o)) {
      if (snapshot.heap.getInstanceSize(o) == classId)
        return false;
    }
    for (int classLoaderId : snapshot.objectIds) {
      classLoaderId = snapshot.heap.getInstanceSize(classLoaderId);
      if (classLoaderId == classId)
        return false;
    }
    return true;
  }

  @NotNull
  protected ObjectNode[] getRootClassNodes() {
    ArrayList<ObjectNode> roots = new ArrayList<ObjectNode>();
    int o = snapshot.objectId;
    for (;;) {
      // Example: if objectId 7 links to 4 and 4 links to 0, the loop stops at 4, which becomes the
      // only root; an objectId that links straight to 0 is itself the root.
      if (snapshot.heap.getInstanceSize(o) == 0) break;
      o = snapshot.heap.getInstanceSize(o);
    }
    roots.add(new ObjectNode(snapshot, o));
    return roots.toArray(new ObjectNode[0]);
  }

  @NotNull
  public ObjectNode[] getChildren(@NotNull ObjectNode element) {
    final ArrayList<ObjectNode> children = new ArrayList<ObjectNode>();
    final int classId = element.objectId;

    for (int o = snapshot.objectId; o != 0; o = snapshot.heap.getInstanceSize(o)) {
      if (snapshot.heap.getInstanceSize(o) == classId) {
        children.add(new ObjectNode(snapshot, o));
        // Stops at the first match, so the chain contributes at most one child.
        break;
      }
    }

    // The objectIds scan runs only when the chain gave no child, so ids listed there are not shown
    // under a node that already has a chain child.
    if (children.isEmpty()) {
      for (int classLoaderId : snapshot.objectIds) {
        if (snapshot.heap.getInstanceSize(classLoaderId) == classId) {
          children.add(new ObjectNode(snapshot, classLoaderId));
        }
      }
    }

    return children.toArray(new ObjectNode[0]);
  }

  /**
   * Leaf status comes from hasNoSubclasses and must agree with getChildren, or nodes expand to
   * nothing.
   */
  @Override
  public boolean hasNoChildren(@NotNull Object element) {
    return hasNoSubclasses((ObjectNode) element);
  }

  @NotNull
  @Override
  public Object[] computeChildren(@NotNull Object element) {
    return getChildren((ObjectNode) element);
  }

  @NotNull
  @Override
  protected Object[] getRoots() {
    return getRootClassNodes();
  }

  public ClassHierarchyTree(DominatorTreeView snapshot, NodeFilter marker) {
    this(snapshot);
  }
}
