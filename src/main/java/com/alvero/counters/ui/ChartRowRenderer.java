/*
 * Renders chart rows for the toggle column by casting each value to ChartPart and drawing it
 * through ChartTreeModel.renderRow with the inherited checkbox and label.
 */
package com.alvero.counters.ui;

import com.alvero.treetable.ToggleEditor;
import org.jetbrains.annotations.NotNull;

class ChartRowRenderer extends ToggleEditor {
  @NotNull final ChartListPanel panel;
  @NotNull final ChartTreeModel rowModel;

  public ChartRowRenderer(ChartTreeModel rowModel, ChartListPanel panel) {
    this.rowModel = rowModel;
    this.panel = panel;
  }

  /**
   * Renders through renderRow with selected always true, unlike ChartRowEditor, which passes
   * the real state.
   */
  protected void applyToItem(@NotNull ChartPart item) {
    rowModel.renderRow(item, checkBox, valueRenderer, true);
  }

  @Override
  protected void renderValue(@NotNull Object value) {
    // A value that is not a ChartPart throws ClassCastException here.
    applyToItem((ChartPart) value);
  }
}
