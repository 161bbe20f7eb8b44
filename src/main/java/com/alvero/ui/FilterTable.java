package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class FilterTable extends TreeTable<Setting> {
    final FiltersPanel owner;

    FilterTable(FiltersPanel owner, FilteredTreeModel ftm, String nodeKindIndocative, String noNodesLabel,
                ExportName exportName) {
        super(ftm, nodeKindIndocative, noNodesLabel, exportName);

        this.owner = owner;
    }

    @Override
    protected boolean canStartDrag() {
        // Called on Enter in the table (ExpandCollapseAction): commits the dialog via owner.ok(), as
        // the OK button does; a CleanupException propagates.
        owner.ok();
        return true;
    }

    @Override
    protected boolean canToggleOnClick() {
        // With no single selection nothing opens and false is returned.
        Setting selectedOne = owner.table.getSingleSelected();
        if (selectedOne != null) {
            owner.openFilterDialog("Edit Filter", selectedOne);
            return true;
        }
        return false;
    }
}
