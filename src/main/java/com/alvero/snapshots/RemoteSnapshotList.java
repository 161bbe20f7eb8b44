/*
 * Tree table over remote snapshot infos that allows multi-selection and, from isEnabledByDefault,
 * confirms the enclosing transfer dialog through the owning panel.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class RemoteSnapshotList extends TreeTable<TransferableSnapshotInfo> {
  final RemoteSnapshotsPanel panel;

  RemoteSnapshotList(RemoteSnapshotsPanel panel, FilteredTreeModel model, String componentId, String emptyItemText, ExportName exportName) {
    super(model, componentId, emptyItemText, exportName);
    this.panel = panel;
  }

  @Override
  protected boolean isMultiSelect() {
    return true;
  }

  @Override
  protected boolean isEnabledByDefault() {
    // The panel looks up the SnapshotTransferDialog ancestor and calls its ok before true is
    // returned.
    panel.hideDialog();
    return true;
  }
}
