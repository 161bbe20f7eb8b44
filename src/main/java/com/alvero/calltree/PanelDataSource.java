/*
 * Connects a CallTreePanel's table to the selection actions, turning a selected row and its method
 * probes into an event path filter computed by the panel's model.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.treetable.TreeTable;

import java.util.ArrayList;

class PanelDataSource extends SelectionActionBase {
    final CallTreePanel panel;

    public PanelDataSource(CallTreePanel owner, TreeTable<?> table, SnapshotObject root) {
        super(table, root);
        this.panel = owner;
    }

    /**
     * Both arguments must be non-null; the path itself comes from the panel's TopSelectionModel.
     */
    @Override
    protected EventRef buildPathFilter(RowData parent, ArrayList<MethodProbe> nodes) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (nodes == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            return panel.model.collectPath(parent, nodes);
        }
    }
}
