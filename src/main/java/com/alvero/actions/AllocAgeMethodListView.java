/*
 * Lower pane of the object-ages screen that lists the methods which allocated objects in the age
 * range picked above. createContent receives the range and the pinned objects from AgeFilteredView
 * and builds a MethodListPanel over them. The snapshot and the popup actions come from the owning
 * AllocObjectAgesItem.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.views.AgeFilteredView;

class AllocAgeMethodListView extends AgeFilteredView {
    final AllocObjectAgesItem owner;

    public AllocAgeMethodListView(AllocObjectAgesItem owner, HeapSnapshot heap, String title) {
        super(heap, title);
        this.owner = owner;
    }

    @Override
    protected JComponent createContent(AgeRange range, SnapshotObject pins) {
        // Unlike the age call tree, the snapshot comes from owner.snapshot rather than
        // heap.getSnapshotInfo(), and only the range-filtered own columns are shown. The message
        // repeats the text that GarbageObjectsAction keeps as its private no-match message.
        return new MethodListPanel(
            owner.snapshot, GarbageObjectsAction.costType,
            new ColumnSet(heap, null, range, false).getOwnColumns(), pins,
            "gc-method-list-slave2", new ExportName("Method list (garbage collection)"),
            owner.actions, MethodListPanel.COLLECTED_OBJECTS_TITLE,
            "There are no methods, matching the specified pattern, where collected objects were created", false
        );
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Allocation methods for objects selected in the upper table";
    }
}
