/*
 * Re-lays out the tree table after columns are added, removed or moved, or after their margins
 * change. A move also refreshes the table's resizable state first, and selection changes are
 * ignored.
 */
package com.alvero.treetable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnChangeListener implements TableColumnModelListener {
  final TreeTable table;

  ColumnChangeListener(TreeTable table) {
    this.table = table;
  }

  public void columnAdded(TableColumnModelEvent e) {
    table.revalidate();
  }

  public void columnRemoved(TableColumnModelEvent e) {
    table.revalidate();
  }

  public void columnMoved(TableColumnModelEvent e) {
    // Runs before revalidate so that the layout pass sees the already updated resizable state.
    table.updateResizable();
    table.revalidate();
  }

  public void columnMarginChanged(ChangeEvent e) {
    table.revalidate();
  }

  public void columnSelectionChanged(ListSelectionEvent e) {
  }
}
