/*
 * Drives the toggle cell for a setting. renderValue checks the raw cell value, casts it to Setting
 * and forwards it to onToggle, which fills the inherited checkBox and label through the table
 * model.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.treetable.ToggleEditor;
import org.jetbrains.annotations.NotNull;

class FilterToggleAction extends ToggleEditor
{
  final FiltersPanel owner;
  final FilterTableModel table;

  public FilterToggleAction(FilterTableModel table, FiltersPanel owner)
  {
    this.table = table;
    this.owner = owner;
  }

  /**
   * Always passes true as the selected flag, whatever the row's actual selection state.
   */
  protected void onToggle(@NotNull Setting item)
  {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }this.table.applySelection(item, this.checkBox, this.label, true);
  }

  @Override
  protected void renderValue(Object item)
  {
    // The null check runs before the cast, so a null value fails here rather than inside onToggle.
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A value that is not a Setting makes this cast throw ClassCastException.
    this.onToggle((Setting)item);
  }
}
