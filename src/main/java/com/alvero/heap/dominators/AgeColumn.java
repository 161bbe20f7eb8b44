/*
 * Renders the label cell of an age row as the range's own description with small spacing; the
 * model and view are held but not read here.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.treetable.CellRenderState;

class AgeColumn extends AbstractDataRenderer<AgeRange> {
  final AgeView view;
  final AgeTableModel table;

  public AgeColumn(AgeTableModel table, AgeView view) {
    this.table = table;
    this.view = view;
  }

  @Override
  protected final void configure(CellRenderState<? extends AgeRange> state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setSpacing(Spacing.small);
    // state.value must be non-null; only the state itself is checked.
    setLabel(state.value.describe());
  }
}
