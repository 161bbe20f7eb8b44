/*
 * Tree model for the merged-paths panel. It defines the name, object count, retained size and
 * dominator count columns, and decides which rows can expand. The model builds its single root row
 * itself and hands every other expansion to the panel's getChildren, or to toNodes for class-tree
 * rows. The tree's hasNoChildren and computeChildren callbacks both route through isLeaf first, so
 * a row judged a leaf is never expanded.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.RowFilter;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;

final class MergedPathsTreeModel extends ObjectTableModel {
  final MergedPathsPanel panel;

  public MergedPathsTreeModel(MergedPathsPanel panel, RowFilter filter) {
    super(filter);
    this.panel = panel;
    ColumnDefinition<ObjectRecord> pathCol = new ColumnDefinition<>("Name", new ObjectOrderComparator(), new ReferrerCellRenderer(this, true, panel));
    ObjectCountColumn objectCountColumn = new ObjectCountColumn(this, panel);
    // The object and retained columns receive the whole set's totals, which they keep as reference
    // values. RetainedSizeColumn passes its total to setTotal.
    objectCountColumn.setObjectCount(this.panel.objectIds.length);
    RetainedSizeColumn retainedColumn = new RetainedSizeColumn(this, panel);
    retainedColumn.setRetainedSize(this.panel.totalRetained);
    DominatorCountColumn dominatorCountColumn = new DominatorCountColumn(this, panel);
    ArrayList<ColumnDefinition> columns = new ArrayList<>();
    columns.add(pathCol);
    columns.add(new ColumnDefinition("Objects", new ShallowSizeComparator(), objectCountColumn, "Number of target objects"));
    columns.add(new ColumnDefinition("Retained Size", new AbsoluteRetainedSizeComparator(), retainedColumn, "Retained size of target objects (in bytes)"));
    columns.add(new ColumnDefinition("Dominators", new ObjectCountComparator(), dominatorCountColumn, "Number of dominators.\nTo open the dominators, use 'Selection Dominators' action in popup menu."));
    setColumns(columns, 2);
  }

  /**
   * Multiple nodes always expand, into GC-root class trees. Roots, finalizer, unreachable and
   * closed nodes never expand, while static-children nodes do. Any other dominator node is a leaf
   * only when its parent is a statics or static-children grouping.
   */
  public boolean isLeaf(ObjectRecord v) {
    if (v == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (v.target instanceof DominatorNode) {
      DominatorNode node = (DominatorNode) v.target;
      if (node.isMultiple()) {
        return false;
      }
      if (node.isRoots() || node.isFinalizer() || node.isUnreachable()) {
        return true;
      }
      if (node.closed) {
        return true;
      }
      if (node.hasStaticChildren()) {
        return false;
      }
      // A row with no parent is the root, which stays expandable.
      ObjectRecord parent = (ObjectRecord) getParent(v);
      if (parent == null) {
        return false;
      }
      if (!(parent.target instanceof DominatorNode)) {
        return false;
      }
      DominatorNode parentNode = (DominatorNode) parent.target;
      return parentNode.hasStatics() || parentNode.hasStaticChildren();
    } else if (v.target instanceof ClassTreeNode) {
      // A class-tree row is a leaf only when its children list is empty.
      return ((ClassTreeNode) v.target).children.isEmpty();
    } else {
      // Rows hold either a DominatorNode or a ClassTreeNode; any other target throws.
      throw new UnexpectedValueException(v.target);
    }
  }

  protected ObjectRecord[] createRootNodes() {
    // The root node covers the whole id array, from 0 to its length, with depth 1. Depth 1 is what
    // makes ViewDominatorsAction refuse the root.
    DominatorNode root = new DominatorNode(this.panel.snapshot, this.panel.objectIds, DominatorTreeBuilder.ALL, 0, this.panel.objectIds.length, 1);
    ObjectRecord[] result = {new ObjectRecord(root, this.panel.objectIds.length, this.panel.totalRetained, this.panel.totalRetained, 0, 0)};
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  protected ObjectRecord[] getChildNodes(ObjectRecord parent) {
    ObjectRecord[] result;
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Leaves get the shared empty array without consulting the panel.
    if (isLeaf(parent)) {
      result = ObjectRecord.EMPTY;
    } else if (parent.target instanceof ClassTreeNode) {
      result = this.panel.toNodes(((ClassTreeNode) parent.target).children);
    } else {
      result = this.panel.getChildren((DominatorNode) parent.target);
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public boolean hasNoChildren(Object parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isLeaf((ObjectRecord) parent);
  }

  @Override
  protected Object[] computeChildren(Object parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ObjectRecord[] result = getChildNodes((ObjectRecord) parent);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected Object[] getRoots() {
    ObjectRecord[] result = createRootNodes();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
