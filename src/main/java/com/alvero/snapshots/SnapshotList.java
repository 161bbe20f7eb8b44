/*
 * Tree table for local snapshot rows with multi-selection. Its isEnabledByDefault delegates to the
 * panel, which opens the selected snapshot and returns false when the selection does not give a
 * single entry.
 */
package com.alvero.snapshots;

import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class SnapshotList extends TreeTable<SnapshotNode> {
  final SnapshotListPanel panel;

  SnapshotList(SnapshotListPanel panel, FilteredTreeModel model, String componentId, String emptyItemText, ExportName exportName) {
    super(model, componentId, emptyItemText, exportName);
    this.panel = panel;
  }

  @Override
  protected boolean isMultiSelect() {
    return true;
  }

  @Override
  protected boolean isEnabledByDefault() {
    return panel.openSelected();
  }
}
