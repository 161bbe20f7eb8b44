/*
 * The "Capture" button of SnapshotTransferDialog. It takes a snapshot and leaves it on the remote
 * host.
 */
package com.alvero.n.triggers;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import org.jetbrains.annotations.NotNull;

final class CaptureOnlyAction extends ActionItem<UiContext> {
  final SnapshotTransferDialog dialog;

  public CaptureOnlyAction(SnapshotTransferDialog dialog) {
    this.dialog = dialog;
    setNameAndMnemonic("_Capture");
  }

  @Override
  public void performAction(@NotNull UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The mode must be set before ok() closes the dialog, because the caller reads transferMode
      // once the prompt returns OK.
      dialog.transferMode = TransferMode.NO_TRANSFER;
      dialog.ok();
    }
  }
}
