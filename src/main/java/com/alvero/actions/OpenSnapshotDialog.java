/*
 * Dialog listing known snapshots that opens the selected one, with an extra button to browse for
 * another file. The open callback sends the snapshot manager's change notification and sets result
 * code 0, and cancelling also sends that notification before closing.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.snapshots.SnapshotEntry;
import com.alvero.snapshots.SnapshotListPanel;
import com.alvero.ui.ActionsDialog;
import com.alvero.util.CleanupException;

import java.util.Arrays;

final class OpenSnapshotDialog extends ActionsDialog {

  private final SnapshotListPanel snapshotChooser = new SnapshotListPanel();

  public OpenSnapshotDialog() {
    add(snapshotChooser, ("Center"));
    setFocusComponent(snapshotChooser.getComponent());

    final ActionItem open = getOkAction();
    open.setNameAndMnemonic("Open Snapshot");
    open.setOwnSized(true);

    final OpenOtherSnapshotAction other = new OpenOtherSnapshotAction(this);
    other.setOwnSized(true);

    addActionList(Arrays.asList(open, other, getCancelAction()));
  }

  @Override public void ok() {
    SnapshotEntry selected = snapshotChooser.getSelectedSnapshot();
    if (selected == null) {
      // With no selection, ok aborts with a CleanupException carrying the user-facing message.
      throw new CleanupException("Please select snapshot to open");
    }

    OpenSnapshotAction.openSnapshotWithCallback(selected.file, () -> {
      SnapshotManager.getInstance().notifyChanged();
      setResultCode(0);
    });
  }

  @Override public void cancel() {
    SnapshotManager.getInstance().notifyChanged();
    super.cancel();
  }
}
