/*
 * Renders the field-name cell of the null-fields table by resolving the row to its NullFieldEntry
 * and showing that field's name.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;

final class FieldNameColumn extends AbstractDataRenderer<ObjectRecord> {
  final NullFieldsPanel panel;

  FieldNameColumn(NullFieldsPanel panel) {
    this.panel = panel;
  }

  @Override
  protected final void configure(CellRenderState<? extends ObjectRecord> state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // getEntry rejects a row without a target with IllegalStateException.
    setTitle(panel.inspection.getEntry(state.value).field.getName());
  }
}
