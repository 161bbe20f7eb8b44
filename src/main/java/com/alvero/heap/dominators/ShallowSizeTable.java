/*
 * TreeTable for the shallow size distribution. It keeps a reference to its owning panel and
 * enables multi-select, so several size ranges can be selected at once.
 */
package com.alvero.heap.dominators;

import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class ShallowSizeTable extends TreeTable<ObjectRecord> {
    final ObjectDistributionPanel panel;

    ShallowSizeTable(ObjectDistributionPanel panel, FilteredTreeModel model, String id, String emptyText, ExportName name) {
        super(model, id, emptyText, name);
        this.panel = panel;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }
}
