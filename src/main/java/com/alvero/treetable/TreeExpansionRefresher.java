/*
 * Treats every expand or collapse as a full table data change, because the visible row indices
 * shift; events that arrive while the table reports it is updating are ignored.
 */
package com.alvero.treetable;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class TreeExpansionRefresher implements TreeExpansionListener {
    final TreeTableModel model;

    TreeExpansionRefresher(TreeTableModel model) {
        this.model = model;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        if (model.table.isUpdating()) return;
        model.fireTableDataChanged();
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        if (model.table.isUpdating()) return;
        model.fireTableDataChanged();

    }
}
