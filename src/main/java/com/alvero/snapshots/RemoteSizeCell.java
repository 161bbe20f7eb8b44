/*
 * Renders the size column for remote snapshots: the byte count stored in each snapshot info is
 * formatted by Formats.formatBytes, and the model given to the constructor is kept in a field.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;

import javax.annotation.Nonnull;

class RemoteSizeCell extends AbstractDataRenderer<TransferableSnapshotInfo> {
  final RemoteSnapshotTableModel model;

  public RemoteSizeCell(RemoteSnapshotTableModel model) {
    this.model = model;
  }

  @Override
  protected final void configure(@Nonnull CellRenderState<? extends TransferableSnapshotInfo> state) {
    long size = state.value.mySize;
    addText(Formats.formatBytes(size));
  }
}
