/*
 * Lower pane under the allocated-objects-by-class table that shows, with all threads merged, where
 * objects of the selected classes were allocated. ClassNameFilteredView passes the class filter
 * and the pinned objects to createContent. createContent builds an AllocCallTreeAllThreadsPanel
 * with popup actions from the owning AllocatedObjectsByClassItem.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.export.ExportName;
import com.alvero.views.ClassNameFilteredView;
import com.alvero.calltree.CallTreeView2;

class AllocCallTreeAllThreadsView extends ClassNameFilteredView {
    final AllocatedObjectsByClassItem owner;

    public AllocCallTreeAllThreadsView(AllocatedObjectsByClassItem owner, HeapSnapshot heap, String name) {
        super(heap, name);
        this.owner = owner;
    }

    @Override
    protected JComponent createContent(ClassName filter, SnapshotObject pins) {
        // ColumnSet gets the class filter, no age range and false as its last flag, whereas
        // AllocCallTreeByThreadView passes true there.
        return new AllocCallTreeAllThreadsPanel(
            this, heap.getSnapshotInfo(), true, new ColumnSet(heap, filter, null, false).getAllColumns(),
            pins, "gc-call-tree-slave1", new ExportName("Allocation call tree (all threads together)"),
            owner.actions, CallTreeView2.COLLECTED_OBJECTS_TREE, GarbageObjectsAction.NO_METHODS_MESSAGE, false,
            GarbageObjectsAction.costType);
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocation call tree for objects selected in the upper table";
    }
}
