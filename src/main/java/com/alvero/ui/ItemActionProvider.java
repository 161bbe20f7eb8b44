/*
 * Subclasses implement createAction. buildAction asks the table for its single selected row and
 * calls createAction only when a row comes back, so createAction always receives a non-null row.
 */
package com.alvero.ui;

import com.alvero.treetable.TreeTable;

/**
 * Turns the row selected in a table into the object group that actions on the selection work on
 * (the MEM_OBJECT_GROUP of the view's context).
 */
public abstract class ItemActionProvider<T> {
  protected final TreeTable<T> table;

  protected ItemActionProvider(TreeTable<T> table) {
    // Rejecting null here lets buildAction use the table without further checks.
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.table = table;
  }

  /**
   * The group for one selected row, or null when the row offers none.
   */
  protected abstract DisplayItem createAction(T row);

  /**
   * Null unless exactly one row is selected.
   */
  public final DisplayItem buildAction() {
    T row = table.getSingleSelected();
    return row != null ? createAction(row) : null;
  }
}
