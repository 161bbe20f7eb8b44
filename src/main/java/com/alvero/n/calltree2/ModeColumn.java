/*
 * Renders a probe table cell as the row's mode text, one of On, Off or Auto.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;

class ModeColumn extends AbstractDataRenderer<ProbeRow> {
  final ProbeDialog owner;
  final ProbeTableModel table;

  public ModeColumn(ProbeTableModel table, ProbeDialog owner) {
    super();
    this.table = table;
    this.owner = owner;
  }

  @Override
  protected final void configure(final CellRenderState<? extends ProbeRow> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // getModeText throws if the row's mode is null or is none of the three known values.
    setText(state.value.getModeText());
  }
}
