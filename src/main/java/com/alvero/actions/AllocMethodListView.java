/*
 * Lower pane under the allocated-objects-by-class table that lists the methods which allocated
 * objects of the selected classes. createContent receives the class filter and the pinned objects
 * from ClassNameFilteredView and builds a MethodListPanel over them. The snapshot and the popup
 * actions come from the owning AllocatedObjectsByClassItem.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.views.ClassNameFilteredView;

class AllocMethodListView extends ClassNameFilteredView {
    final AllocatedObjectsByClassItem owner;

    public AllocMethodListView(AllocatedObjectsByClassItem owner, HeapSnapshot heap, String name) {
        super(heap, name);
        this.owner = owner;
    }

    @Override
    protected JComponent createContent(ClassName filter, SnapshotObject pins) {
        // ColumnSet is filtered by class, with no age range and false as its last flag, and only
        // its own columns are shown. The key gc-method-list-slave1 differs from the keys of the
        // item list and the age-range list.
        return new MethodListPanel(
            owner.snapshot, GarbageObjectsAction.costType,
            new ColumnSet(heap, filter, null, false).getOwnColumns(), pins,
            "gc-method-list-slave1", new ExportName("Method list (garbage collection)"),
            owner.actions, MethodListPanel.COLLECTED_OBJECTS_TITLE,
            "There are no methods, matching the specified pattern, where collected objects were created", false);
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocation methods for objects selected in the upper table";
    }
}
