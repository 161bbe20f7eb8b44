/*
 * The two "Capture and Transfer" buttons of SnapshotTransferDialog. The flag given to the
 * constructor decides the label and whether the transfer is compressed.
 */
package com.alvero.n.triggers;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import org.jetbrains.annotations.NotNull;

final class CaptureTransferAction extends ActionItem<UiContext> {
  final SnapshotTransferDialog dialog;
  private final boolean compressed;

  public CaptureTransferAction(SnapshotTransferDialog dialog, boolean transferCompressed) {
    this.dialog = dialog;
    this.compressed = transferCompressed;
    // Each variant gets its own mnemonic letter, T for compressed and U for uncompressed, so both
    // buttons can sit in one dialog.
    setNameAndMnemonic(transferCompressed ? "Capture and _Transfer (Compressed)" : "Capture and Transfer (_Uncompressed)");
    setOwnSized(true);
  }

  @Override
  public void performAction(@NotNull UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The mode is stored on the dialog before ok(), so the code that prompted can pass it on to
      // the capture step.
      dialog.transferMode = compressed ? TransferMode.TRANSFER_COMPRESSED : TransferMode.TRANSFER;
      dialog.ok();
    }
  }
}
