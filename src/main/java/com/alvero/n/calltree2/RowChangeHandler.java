/*
 * Item editor for the event table tree that draws each row by handing the editor's checkbox and
 * label to the panel's renderRow, together with whether the row is selected.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ItemEditor;

final class RowChangeHandler extends ItemEditor<EventTable> {
  final TableRowModel model;

  RowChangeHandler(TableRowModel model) {
    super();
    this.model = model;
  }

  @Override
  protected void renderItem(final CellRenderState<? extends EventTable> row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Reaches the panel through the model's owner, so the editor and the panel's other renderers
    // share one drawing routine.
    model.owner.renderRow(row.value, checkBox, label, row.selected);
  }
}
