/*
 * Object-count cell for merged-paths rows. It leaves class-tree rows and grouping rows marked with
 * depth Integer.MAX_VALUE empty, and otherwise lets the base column fill the value.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.allocations.ObjectRecord;

class ObjectCountColumn extends ObjectCountColumn2 {
  final MergedPathsPanel panel;
  final MergedPathsTreeModel model;

  public ObjectCountColumn(MergedPathsTreeModel model, MergedPathsPanel panel) {
    this.model = model;
    this.panel = panel;
  }

  @Override
  protected void update(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (row.target instanceof ClassTreeNode) {
      return;
    }
    // getChildren creates the statics and static-children grouping rows with Integer.MAX_VALUE,
    // and those rows have no own object count.
    if (row.depth == Integer.MAX_VALUE) {
      return;
    }
    super.update(row);
  }
}
