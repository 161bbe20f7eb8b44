/*
 * Sidebar entry that opens the allocation call tree for all collected objects, split by thread. It
 * stores the state that GarbageObjectsAction shares with the other site items. createContent
 * places an AllocCallTreeByThreadTab above the slave views that AbstractView.filterViews keeps.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.calltree.CallTreeView2;

class AllocCallTreeByThreadItem extends NamedItem {
    final SnapshotDatabase snapshot;
    final ColumnSet columns;
    final SnapshotObject allObjects;
    final ActionGroup actions;
    /**
     * GarbageObjectsAction passes this same list instance to the other four site items.
     */
    final List<? extends AbstractView> slaves;
    final GarbageObjectsAction action;

    public AllocCallTreeByThreadItem(GarbageObjectsAction action, String title, SnapshotDatabase snapshot,
        ColumnSet columns, SnapshotObject allObjects, ActionGroup actions,
        List<? extends AbstractView> slaves
    ) {
        super(title);
        this.action = action;
        this.snapshot = snapshot;
        this.columns = columns;
        this.allObjects = allObjects;
        this.actions = actions;
        this.slaves = slaves;
    }

    @NotNull
    @Override
    public JComponent createContent() {
        // False as the third argument keeps threads apart. All other values match
        // AllocCallTreeAllThreadsItem except the key gc-call-tree-2 and the export name.
        final TabbedContentPanel<?> panel =
            new TabbedContentPanel<>(new AllocCallTreeByThreadTab(
                this, snapshot, false, columns.getAllColumns(), allObjects, "gc-call-tree-2",
                new ExportName("Allocation call tree (by thread)"),
                actions, CallTreeView2.COLLECTED_OBJECTS_TREE,
                GarbageObjectsAction.NO_METHODS_MESSAGE, false,
                GarbageObjectsAction.costType
            ), AbstractView.filterViews(slaves));

        // A null component is turned into an IllegalStateException, so the @NotNull result is
        // never null.
        final JComponent component = panel.getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
