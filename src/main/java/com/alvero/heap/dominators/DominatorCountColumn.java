/*
 * Fills the Dominators cell of the merged-paths table from a row's fieldIndex value, leaving
 * class-tree rows and values of zero or below without a value.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.allocations.ObjectRecord;

class DominatorCountColumn extends ObjectCountColumn2 {
  final MergedPathsPanel panel;
  final MergedPathsTreeModel model;

  public DominatorCountColumn(MergedPathsTreeModel model, MergedPathsPanel panel) {
    this.model = model;
    this.panel = panel;
  }

  @Override
  protected void update(ObjectRecord row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Class-tree rows come from the GC-root path trees under a multiple node and have no dominator
    // count.
    if (row.target instanceof ClassTreeNode) {
      return;
    }
    int fields = row.fieldIndex;
    if (fields > 0) {
      setValue(fields);
    }
  }
}
