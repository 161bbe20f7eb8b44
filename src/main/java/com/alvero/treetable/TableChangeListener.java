/*
 * Reacts to table model changes by repainting the whole scroll pane when the table gains its first
 * rows or loses its last. It then refreshes renderers, the per-column scroll bars and the table
 * layout.
 */
package com.alvero.treetable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableChangeListener implements TableModelListener {
    private int lastRowCount;
    final TableScrollPane scrollPane;

    TableChangeListener(TableScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        int rowCount = this.scrollPane.table.getRowCount();
        // True only when the row count crosses between zero and nonzero, e.g. 0 to 5 or 3 to 0,
        // but not 3 to 5.
        boolean changed = (this.lastRowCount == 0) != (rowCount == 0);
        if (changed) {
            // Full repaint might be needed
            this.scrollPane.repaint();
        }
        this.lastRowCount = rowCount;

        this.scrollPane.table.refreshRenderers();
        this.scrollPane.updateColumnScrollBars(false);
        this.scrollPane.table.doLayout();
    }
}
