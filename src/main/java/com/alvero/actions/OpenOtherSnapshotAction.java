/*
 * Action shown inside the open-snapshot dialog that picks a file from any directory with a file
 * chooser, opens it, and through the open callback sets the owning dialog's result code to 0.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.RememberedDirectory;

final class OpenOtherSnapshotAction extends ActionItem<UiContext> {
  final OpenSnapshotDialog dialog;

  public OpenOtherSnapshotAction(OpenSnapshotDialog dialog) {
    this.dialog = dialog;
    setNameAndMnemonic("Open Snapshot Not _Listed Here...");
    setShortDescription("Open snapshot from another snapshot directory");
  }

  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FileChooserDialog chooser = new FileChooserDialog(RememberedDirectory.SNAPSHOT_DIR);
    chooser.setDialogTitle("Open Another Snapshot");
    // The accept-all filter is offered next to the snapshot filter, so files whose names the
    // snapshot filter does not recognize can still be chosen.
    chooser.setFileFilters(new SnapshotFileFilter(), chooser.updateDefaultButton().getAcceptAllFileFilter());
    if (chooser.showDefaultDialog()) {
      OpenSnapshotAction.openSnapshotWithCallback(chooser.getSelectedFile(), () -> dialog.setResultCode(0));
    }
  }
}
