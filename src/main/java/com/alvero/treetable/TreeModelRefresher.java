/*
 * Keeps the table model in step with tree model events. A changed node reloads its cached row
 * object and fires an update for that single row. A structure change refreshes the whole table.
 * Inserts and removals throw UnsupportedOperationException.
 */
package com.alvero.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class TreeModelRefresher implements TreeModelListener {
    final TreeTableModel model;

    public TreeModelRefresher(TreeTableModel model) {
        this.model = model;
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            final TreePath path = e.getTreePath();
            // getRowForPath returns -1 when the path is not shown as a row, for example under a
            // collapsed parent, and such changes are skipped.
            final int row = model.tree.getRowForPath(path);
            if (row != -1) {
                final Object model0 = model.columns.getObject(path);
                model.rows.set(row, model0);

                model.fireTableRowsUpdated(row, row);
            }
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
            model.fireTableDataChanged();
    }
}
