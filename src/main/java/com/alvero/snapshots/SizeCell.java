/*
 * Renders the size column of the local snapshot table, right-aligned, using the model's sizeOf so
 * that a group row shows the total of its files.
 */
package com.alvero.snapshots;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.HorizontalAlignment;

import javax.annotation.Nonnull;

class SizeCell extends AbstractDataRenderer<SnapshotNode> {
  final SnapshotTableModel model;

  public SizeCell(SnapshotTableModel model) {
    this.model = model;
  }

  @Override
  protected final void configure(@Nonnull CellRenderState<? extends SnapshotNode> state) {
    long size = model.sizeOf(state.value);
    // 1048576 is 1024 × 1024 bytes, so anything smaller, such as a 500000-byte file, reads "< 1
    // MB" instead of a formatted number.
    addText(size < 1048576L ? "< 1 MB" : Formats.formatMegabytes(size));
  }

  @Nonnull
  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.RIGHT;
  }
}
