/*
 * Makes the tree table's editor draw its row through ChartTreeModel.renderRow with the cell's real
 * selection state, so a row being edited looks the same as a displayed one.
 */
package com.alvero.counters.ui;

import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ItemEditor;
import org.jetbrains.annotations.NotNull;

/**
 * Draws each row through ChartTreeModel.renderRow with this editor's checkbox and label, so
 * editing and display share one look.
 */
class ChartRowEditor extends ItemEditor<ChartPart> {
  @NotNull final ChartListPanel panel;
  @NotNull final ChartTreeModel rowModel;

  public ChartRowEditor(ChartTreeModel rowModel, ChartListPanel panel) {
    this.rowModel = rowModel;
    this.panel = panel;
  }

  @Override
  protected void renderItem(@NotNull CellRenderState<? extends ChartPart> state) {
    // checkBox and valueRenderer are the editor's inherited components, handed to renderRow
    // together with the row's ChartPart.
    rowModel.renderRow(state.value, checkBox, valueRenderer, state.selected);
  }
}
