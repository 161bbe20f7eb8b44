/*
 * Renders the Name column of the tables tree through the toggle editor's checkbox and label, with
 * each value drawn by the panel's renderRow.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.treetable.ToggleEditor;

class ToggleListener extends ToggleEditor {
  final TableSelectionPanel panel;
  final TableRowModel model;

  public ToggleListener(final TableRowModel model, final TableSelectionPanel panel) {
    super();
    this.model = model;
    this.panel = panel;
  }

  protected void onToggle(final EventTable value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Always passes true for selected, so the text is drawn in selected style whatever the row's
    // real selection state.
    model.owner.renderRow(value, checkBox, label, true);
  }

  @Override
  protected void renderValue(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The value must be an EventTable, or the cast throws ClassCastException.
    this.onToggle((EventTable) value);
  }
}
