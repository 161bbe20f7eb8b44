/*
 * Gives the method list its selection actions: SelectionActionBase offers a MethodGroupEntry for
 * the current row, and buildPathFilter lets the panel's MethodListModel.collectPath fill the
 * method path and return the start frames that MergedTreeIndex.applyPathFilter walks from.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Selection actions for the method list. Paths come from the panel's MethodListModel.
 */
class MethodListSelectionAction extends SelectionActionBase {
    final MethodListPanel panel;

    public MethodListSelectionAction(MethodListPanel panel, TreeTable tree, SnapshotObject obj) {
        super(tree, obj);
        this.panel = panel;
    }

    @Override
    protected EventRef buildPathFilter(@NotNull RowData node, @NotNull ArrayList<MethodProbe> out) {
        if (node == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (out == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        return panel.model.collectPath(node, out);
    }

}
