/*
 * Renders a setting's patterns cell as a single line of text built from the setting's lines,
 * joined with commas.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

class FilterPatternsColumn extends AbstractDataRenderer<Setting>
{
  final FiltersPanel owner;
  final FilterTableModel table;

  public FilterPatternsColumn(FilterTableModel table, FiltersPanel owner)
  {
    this.table = table;
    this.owner = owner;
  }

  @Override
  protected void configure(@NotNull CellRenderState<? extends Setting> state) {
    // Fails on a null state with a clear message instead of a later NullPointerException on
    // state.value.
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The text is rebuilt from getLines on every render, so edits to the lines show on the next
    // repaint.
    this.setDisplayText(StringUtils.join(state.value.getLines(), ",", false));
  }
}
