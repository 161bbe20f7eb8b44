package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class SetsTable extends TreeTable<XmlSelector> {
    final SetsDialog owner;
    
    SetsTable(final SetsDialog owner, FilteredTreeModel model, String key, String emptyMessage, ExportName exportName) {
        super(model, key, emptyMessage, exportName);
        this.owner = owner;
    }
    
    @Override
    protected boolean canStartDrag() {
        owner.ok();
        return true;
    }
    
    /**
     * When a single row is selected, a click opens the edit dialog for it and returns true; with
     * no single selection it returns false and nothing opens.
     */
    @Override
    protected boolean canToggleOnClick() {
        XmlSelector selector = owner.table.getSingleSelected();
        if (selector != null) owner.editSet("Edit Set", selector);
        return (selector != null);
    }
}
