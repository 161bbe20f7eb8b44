/*
 * Links the tree's selection to the panel's listeners. Rows are turned into their tableId values
 * as keys through convert, and each changed value is passed as an EventTable to the panel's
 * fireSelectionChanged.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class TableIdAdapter extends SelectionSummary {
  final TableSelectionPanel panel;

  public TableIdAdapter(TableSelectionPanel panel, TreeTable<EventTable> tree) {
    super(tree);
    this.panel = panel;
  }

  protected Object keyOf(final EventTable table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Every table must carry a non-null tableId, since it is the key that selection is tracked by.
    Object id = table.tableId;
    if (id == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return id;
  }

  protected void fireSelection(EventTable table) {
    this.panel.fireSelectionChanged(table);
  }

  @Override
  protected void onValueChanged(Object value) {
    // Assumes the changed value is an EventTable; a null value passes the cast and reaches the
    // listeners as null.
    this.fireSelection((EventTable) value);
  }

  @Override
  protected Object convert(Object row) {
    if (row == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Delegates to keyOf, so selection keys and the key rules live in one place.
    Object key = keyOf((EventTable) row);
    if (key == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }
}
