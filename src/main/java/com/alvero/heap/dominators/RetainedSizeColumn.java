/*
 * Shows a dominator row's retained size, marking negative values as estimates. The total comes
 * from the tree model's setRetainedSize call.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassTreeNode;
import com.alvero.n.allocations.ObjectRecord;

class RetainedSizeColumn extends RetainedSizeColumn2 {
  final MergedPathsPanel panel;
  final MergedPathsTreeModel model;

  public RetainedSizeColumn(MergedPathsTreeModel model, MergedPathsPanel panel) {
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
    long size = row.retainedSize;
    // A negative size marks an estimate
    if (size < 0) {
      setPrefix("\u2248 ");
    }
    // The sign only marks an estimate. For example, -2048 is shown as "≈ 2048".
    setValue(Math.abs(size));
    setTotal(this.retainedSize);
  }
}
