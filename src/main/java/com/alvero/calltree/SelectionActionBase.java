/*
 * Base for call-tree context providers: for MEM_OBJECT_GROUP with a snapshot object set, getValue
 * returns a MethodGroupEntry for the current row's method, while any other key, or no object,
 * falls back to CallTreeValueProvider. Subclasses supply buildPathFilter, which that entry calls
 * for start frames and the method path.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ContextKey;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

abstract class SelectionActionBase extends CallTreeValueProvider {
    @Nullable
    final SnapshotObject pathFilter;

    public SelectionActionBase(TreeTable tree, @Nullable SnapshotObject pathFilter) {
        super(tree);
        this.pathFilter = pathFilter;
    }

    @Nullable
    @Override
    public final Object getValue(@NotNull ContextKey key) {
        if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (pathFilter != null && key == ContextKey.MEM_OBJECT_GROUP) {
            RowData data = currentCallNode();
            // No current row, or a row whose data is not a SourcePoint, yields null instead of the
            // inherited value.
            if (data == null) {
                return null;
            } else if (!(data.data instanceof SourcePoint)) {
                return null;
            } else {
                MethodProbe method = ((SourcePoint) data.data).method;
                return new MethodGroupEntry(this, method, data);
            }
        } else {
            return super.getValue(key);
        }
    }

    @NotNull
    protected abstract EventRef buildPathFilter(@NotNull RowData node, @NotNull ArrayList<MethodProbe> methodsOut);

}
