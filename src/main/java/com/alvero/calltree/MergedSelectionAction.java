/*
 * Supplies the merged call tree's selection actions: the inherited getValue wraps the current row
 * in a MethodGroupEntry, whose setSelection calls buildPathFilter here to get the start frames and
 * the method path.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Selection actions for the merged call tree. Paths come from MergedTreeModel, root method first.
 */
class MergedSelectionAction extends SelectionActionBase {
    final MergedTreeModel model;
    final MergedTreePanel panel;

    public MergedSelectionAction(MergedTreePanel panel, TreeTable tree, SnapshotObject obj,
                                 MergedTreeModel model) {
        super(tree, obj);
        this.panel = panel;
        this.model = model;
    }

    @Override
    protected EventRef buildPathFilter(@NotNull RowData node, @NotNull ArrayList<MethodProbe> out) {

        if (node == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (out == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        // The list filled by the model becomes the method path that
        // MergedTreeIndex.applyPathFilter matches downward from each returned frame.
        return model.buildPathFilter(node, out);
    }


}
