/*
 * Renders a remote snapshot's last-modified time, taken in milliseconds from the snapshot info, as
 * a date string chosen by Formats.formatDateAuto through a small helper.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;

import javax.annotation.Nonnull;

final class RemoteTimeCell extends AbstractDataRenderer<TransferableSnapshotInfo> {
  RemoteTimeCell() {
  }

  private void setTimeText(long time) {
    addText(Formats.formatDateAuto(time));
  }

  @Override
  protected final void configure(@Nonnull CellRenderState<? extends TransferableSnapshotInfo> state) {
    setTimeText(state.value.myLastModifiedMs);
  }
}
