/*
 * Lower pane under the allocated-objects-by-class table that shows, thread by thread, where
 * objects of the selected classes were allocated. ClassNameFilteredView passes the class filter
 * and the pinned objects to createContent. createContent builds an AllocCallTreeByThreadPanel with
 * popup actions from the owning AllocatedObjectsByClassItem.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.views.ClassNameFilteredView;

class AllocCallTreeByThreadView extends ClassNameFilteredView {
    final AllocatedObjectsByClassItem owner;

    public AllocCallTreeByThreadView(AllocatedObjectsByClassItem owner, HeapSnapshot heap, String name) {
        super(heap, name);
        this.owner = owner;
    }

    @Override
    protected JComponent createContent(ClassName filter, SnapshotObject pins) {
        // Passes false to split by thread. Unlike AllocCallTreeAllThreadsView, it passes true as
        // the last ColumnSet flag, and it uses the key gc-call-tree-slave2.
        return new AllocCallTreeByThreadPanel(
            this, heap.getSnapshotInfo(), false, new ColumnSet(heap, filter, null, true).getAllColumns(),
            pins, "gc-call-tree-slave2", new ExportName("Allocation call tree (by thread)"),
            owner.actions, CallTreeView2.COLLECTED_OBJECTS_TREE, GarbageObjectsAction.NO_METHODS_MESSAGE, false,
            GarbageObjectsAction.costType);
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocation call tree for objects selected in the upper table";
    }
}
