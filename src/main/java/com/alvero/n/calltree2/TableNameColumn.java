/*
 * Tree table of table names for the clear-tables dialog, with multiple selection enabled so
 * several tables can be chosen at once.
 */
package com.alvero.n.calltree2;

import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class TableNameColumn extends TreeTable<String> {
    final ClearTablesDialog owner;

    TableNameColumn(ClearTablesDialog panel, FilteredTreeModel parent, String columnId, String columnName, ExportName exportName) {
        super(parent, columnId, columnName, exportName);
        this.owner = panel;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }
}
