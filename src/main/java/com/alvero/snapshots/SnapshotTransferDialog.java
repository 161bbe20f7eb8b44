/*
 * Wraps a RemoteSnapshotsPanel built from the given list. ok copies the panel's chosen snapshots
 * into selectedSnapshots before the dialog closes.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.ui.ActionDialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Lets the user choose which remote snapshots to transfer. After prompt, selectedSnapshots holds
 * the rows chosen on OK, and is empty on cancel.
 */
public final class SnapshotTransferDialog extends ActionDialog {
  private final RemoteSnapshotsPanel panel;
  public List<TransferableSnapshotInfo> selectedSnapshots = new ArrayList<>();

  public SnapshotTransferDialog(@Nonnull List<? extends TransferableSnapshotInfo> snapshots) {
    panel = new RemoteSnapshotsPanel(snapshots);
    add(panel, BorderLayout.CENTER);
    setFocusComponent(panel.getComponent());
  }

  @Override
  public void ok() {
    // A copy, so later changes in the panel do not alter the recorded choice.
    selectedSnapshots = new ArrayList<>(panel.getSnapshots());
    super.ok();
  }
}
