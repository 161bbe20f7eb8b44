/*
 * Lower pane of the object-ages screen that shows where the objects of the age range picked above
 * were allocated, with all threads merged into one tree. AgeFilteredView passes the range and the
 * pinned objects to createContent, which wraps them in a new AllocAgeCallTreePanel. Its popup
 * actions come from the owning AllocObjectAgesItem.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.views.AgeFilteredView;

class AllocAgeCallTreeView extends AgeFilteredView {
    /**
     * Gives createContent the shared popup ActionGroup of the item that built this view.
     */
    final AllocObjectAgesItem owner;

    public AllocAgeCallTreeView(AllocObjectAgesItem owner, HeapSnapshot heap, String title) {
        super(heap, title);
        this.owner = owner;
    }

    @Override
    protected JComponent createContent(AgeRange range, SnapshotObject pins) {
        // Columns are limited by the age range, with no class filter and false as the last
        // ColumnSet flag. True as the third argument merges all threads, and the key
        // gc-call-tree-slave3 differs from every other call-tree key in this package.
        return new AllocAgeCallTreePanel(
            this, heap.getSnapshotInfo(), true, new ColumnSet(heap, null, range, false).getAllColumns(),
            pins, "gc-call-tree-slave3", new ExportName("Allocation call tree (all threads together)"),
            owner.actions, CallTreeView2.COLLECTED_OBJECTS_TREE, GarbageObjectsAction.NO_METHODS_MESSAGE, false,
            GarbageObjectsAction.costType);
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocation call tree for objects selected in the upper table";
    }
}
