/*
 * Tree table of probe rows for ProbeDialog that allows several rows to be selected at once, so
 * getProbeItems can return many rows.
 */
package com.alvero.n.calltree2;

import com.alvero.export.ExportName;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

class ProbeTable extends TreeTable<ProbeRow> {
    final ProbeDialog owner;

    ProbeTable(ProbeDialog owner, FilteredTreeModel tableModel,
        String zoomName, String statusPrefix, ExportName exportBaseName)
    {
        super(tableModel, zoomName, statusPrefix, exportBaseName);
        this.owner = owner;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }
}
