/*
 * Summarizes the table's current selection as the selected tree node's key string, and whenever
 * that selection value changes it asks the panel to refresh its details view.
 */
package com.alvero.monitor.contention;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class ThreadLabelCell extends SelectionSummary {

  final MonitorPanel panel;

  public ThreadLabelCell(MonitorPanel panel, TreeTable table) {
    super(table);
    this.panel = panel;
  }

  protected Object getLabel(TreeNode n) {
    if (n == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String nKey = n.toKey();
    if (nKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return nKey;
  }

  protected void updateRelations(TreeNode tn) {
    panel.updateDetails();
  }

  @Override
  protected void onValueChanged(Object newValue) {
    // The new value is cast to TreeNode, so the summary's values must be tree nodes.
    updateRelations((TreeNode)newValue);
  }

  @Override
  protected Object convert(Object o) {
    if (o == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // convert rejects null before the cast, so getLabel always receives a node.
    Object label = getLabel((TreeNode)o);
    if (label == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return label;
  }
}
