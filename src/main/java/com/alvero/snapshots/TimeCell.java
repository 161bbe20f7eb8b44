/*
 * Renders the time column of the local snapshot table, right-aligned, formatting the model's
 * timeOf value for each row, so a group row shows the time computed from its entries.
 */
package com.alvero.snapshots;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.HorizontalAlignment;

import javax.annotation.Nonnull;

final class TimeCell extends AbstractDataRenderer<SnapshotNode> {
  final SnapshotTableModel model;

  TimeCell(SnapshotTableModel model) {
    this.model = model;
  }

  @Override
  protected final void configure(@Nonnull CellRenderState<? extends SnapshotNode> state) {
    SnapshotNode node = state.value;
    addText(Formats.formatDateAuto(model.timeOf(node)));
  }

  @Nonnull
  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.RIGHT;
  }
}
