/*
 * Renders a setting's name cell in the filter table. It hands the setting, the inherited checkBox
 * and label, and the cell's selected flag to the table model's applySelection, which fills both
 * components.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ItemEditor;
import org.jetbrains.annotations.NotNull;

class FilterNameColumn extends ItemEditor<Setting>
{
  final FiltersPanel owner;
  final FilterTableModel table;

  public FilterNameColumn(FilterTableModel table, FiltersPanel owner)
  {
    this.table = table;
    this.owner = owner;
  }

  @Override
  protected final void renderItem(@NotNull CellRenderState<? extends Setting> state)
  {
    // Rejects a null state up front, before state.value is read.
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.table.applySelection(state.value, this.checkBox, this.label, state.selected);
  }
}
