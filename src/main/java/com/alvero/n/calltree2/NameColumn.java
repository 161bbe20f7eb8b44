/*
 * Renders the probe table's name cell as the row's probe name, unchanged.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;

class NameColumn extends AbstractDataRenderer<ProbeRow> {
  final ProbeDialog owner;
  final ProbeTableModel table;

  public NameColumn(ProbeTableModel table, ProbeDialog owner) {
    super();
    this.table = table;
    this.owner = owner;
  }

  @Override
  protected final void configure(final CellRenderState<? extends ProbeRow> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // name is non-null, because ProbeRow rejects null in its constructor.
    setText(state.value.name);
  }
}
