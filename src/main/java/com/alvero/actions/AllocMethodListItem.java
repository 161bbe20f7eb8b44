/*
 * Sidebar entry that lists the methods which created collected objects. createContent wraps a
 * MethodListPanel over all objects in a TabbedContentPanel. It uses only the own columns of the
 * shared ColumnSet and the key gc-method-list, which addGcMethodList in GarbageObjectsAction also
 * uses for export.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;

class AllocMethodListItem extends NamedItem {
    final SnapshotDatabase snapshot;
    final ColumnSet columns;
    final SnapshotObject allObjects;
    final ActionGroup actions;
    final List<? extends AbstractView> slaves;
    final GarbageObjectsAction action;

    public AllocMethodListItem(GarbageObjectsAction action, String title, SnapshotDatabase snapshot,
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
        // The slave list is passed as given, not through AbstractView.filterViews as the call-tree
        // items do. The literal message matches the private no-match message text in
        // GarbageObjectsAction.
        final TabbedContentPanel<?> panel =
            new TabbedContentPanel<>(new MethodListPanel(
                snapshot, GarbageObjectsAction.costType,
                columns.getOwnColumns(), allObjects,
                "gc-method-list",
                new ExportName("Method list (garbage collection)"),
                actions,
                MethodListPanel.COLLECTED_OBJECTS_TITLE,
                "There are no methods, matching the specified pattern, where collected objects were created", false), slaves);

        // A null component is turned into an IllegalStateException, so the @NotNull result is
        // never null.
        final JComponent component = panel.getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
