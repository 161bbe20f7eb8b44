/*
 * Supplies context values for a call tree of allocations and turns the current row into an item
 * that can select heap objects. getValue answers MEM_OBJECT_GROUP by inspecting the row's data and
 * answers VIEW_SET with the object set given at construction. Every other key goes to the
 * superclass. The snapshot and view set are package-visible so that the nodes built here can read
 * them.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.calltree.CallTreeValueProvider;
import com.alvero.calltree.RowData;
import com.alvero.n.binding.ContextKey;
import com.alvero.treetable.TreeTable;

public final class AllocationGroupNode extends CallTreeValueProvider {
    final SnapshotDatabase snapshot;
    final SnapshotObject viewSet;

    public AllocationGroupNode(TreeTable treeTable, SnapshotDatabase snapshot, SnapshotObject viewSet) {
        super(treeTable);
        if (treeTable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (snapshot == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (viewSet == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.snapshot = snapshot;
        this.viewSet = viewSet;
    }

    @Override
    public final Object getValue(ContextKey key) {
        if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The row data chooses the item. An EmptyHolder gives the node for objects without
        // allocation records, and a ProfileThread gives a thread-level site at frame index 0. Any
        // other row uses the frame index of its call frame.
        if (key == ContextKey.MEM_OBJECT_GROUP) {
            RowData data = currentCallNode();
            if (data == null) {
                return null;
            }
            final Object obj = data.data;
            if (obj instanceof EmptyHolder) {
                return new NoAllocationNode(this);
            }
            if (obj instanceof ProfileThread) {
                return new AllocationSiteNode(this, 0, (ProfileThread) obj);
            }
            // Resolved through this same method, so the CALL_FRAME key falls through to the
            // superclass. A row with no frame yields null.
            CallFrame frame = (CallFrame) getValue(ContextKey.CALL_FRAME);
            if (frame != null) {
                return new AllocationSiteNode(this, frame.getIndex(), data.source);
            }
            return null;
        }
        if (key == ContextKey.VIEW_SET) {
            return viewSet;
        }
        return super.getValue(key);
    }
}
