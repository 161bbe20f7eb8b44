/*
 * Tree table for a CallTreeView2 whose default-enabled check calls back into that view. The view
 * expands filtered calls under the selected row and reports whether it did so.
 */
package com.alvero.calltree;

import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class CallTreeTable2 extends TreeTable<RowData> {
    final CallTreeView2 owner;

    CallTreeTable2(
        CallTreeView2 owner,
        FilteredTreeModel model,
        String key,
        String placeholderText,
        ExportName exportName
    ) {
        super(model, key, placeholderText, exportName);
        this.owner = owner;
    }

    @Override
    protected boolean isEnabledByDefault() {
        // Goes through the static bridge because expandSelected is private to the view.
        return CallTreeView2.expandSelectedOf(owner);
    }
}
