/*
 * A DisplayItem for one method row, named by ProbeFactory.formatName in short and long form.
 * setSelection turns the row into frames: the owner's buildPathFilter yields start frames and the
 * method path, applyPathFilter marks frames matching that path, and ProbeFactory.selectObjects
 * applies the result, widened by descendants, to obj through the owner's pathFilter.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

class MethodGroupEntry implements DisplayItem {
    final MethodProbe method;
    final RowData node;
    final SelectionActionBase owner;

    public MethodGroupEntry(SelectionActionBase owner, MethodProbe method, RowData node) {
        this.owner = owner;
        this.method = method;
        this.node = node;
    }

    @Nls
    @Override
    public String getName() {
        return ProbeFactory.formatName(method, false);
    }

    @Nls
    @Override
    public String getDescription() {
        return ProbeFactory.formatName(method, true);
    }

    @Override
    public void setSelection(@NotNull SnapshotObject obj) {
        if (obj == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // owner.pathFilter is non-null here because SelectionActionBase only creates this entry
        // when it is set.
        SnapshotDatabase tree = owner.pathFilter.getSnapshot().getSnapshotInfo();
        EventRef result = tree.getAllocationMap();

        try {
            ArrayList<MethodProbe> methods = new ArrayList<>();
            EventRef filter = owner.buildPathFilter(node, methods);
            MergedTreeIndex.applyPathFilter(filter, tree, methods.toArray(MethodProbe.EMPTY_ARRAY), result);
            ProbeFactory.addDescendants(tree, result);
            ProbeFactory.selectObjects(owner.pathFilter, result, null, obj);
        } finally {
            // Runs even when path building or selection throws, so the marker from
            // getAllocationMap is always released.
            tree.releaseMarker(result);
        }
    }

}
