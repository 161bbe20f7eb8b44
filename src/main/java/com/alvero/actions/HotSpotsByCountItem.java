/*
 * Sidebar entry that lists allocation hot spots of collected objects by count. createContent
 * builds a CallTreePanel over all objects, using the gc columns of the shared ColumnSet, and puts
 * it above the shared slave views in a TabbedContentPanel. HotSpotsBySizeItem differs only in its
 * column choice, config key and export name.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HelpHint;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.CallTreePanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;

class HotSpotsByCountItem extends NamedItem {
    final SnapshotDatabase snapshot;
    final ColumnSet columns;
    final SnapshotObject allObjects;
    final ActionGroup actions;
    /**
     * Created once in GarbageObjectsAction and shared with HotSpotsBySizeItem.
     */
    final HelpHint hotSpotHelp;
    final List<? extends AbstractView> slaves;
    final GarbageObjectsAction action;

    public HotSpotsByCountItem(GarbageObjectsAction action, String title, SnapshotDatabase snapshot,
        ColumnSet columns, SnapshotObject allObjects, ActionGroup actions, HelpHint hotSpotHelp,
        List<? extends AbstractView> slaves
    ) {
        super(title);
        this.action = action;
        this.snapshot = snapshot;
        this.columns = columns;
        this.allObjects = allObjects;
        this.actions = actions;
        this.hotSpotHelp = hotSpotHelp;
        this.slaves = slaves;
    }

    @NotNull
    @Override
    public JComponent createContent() {
        // Uses getGcColumns, where the by-size item uses getReversedGcColumns. The slaves go in
        // unfiltered, unlike the call-tree items, which pass them through
        // AbstractView.filterViews.
        final TabbedContentPanel<?> panel =
            new TabbedContentPanel<>(new CallTreePanel(
                snapshot, GarbageObjectsAction.costType, columns.getGcColumns(), allObjects,
                "gc-hot-spots-by-count",
                new ExportName("Allocation hot spots (by count of collected objects)"),
                actions,
                hotSpotHelp,
                GarbageObjectsAction.NO_METHODS_MESSAGE), slaves);

        // A null component is turned into an IllegalStateException, so the @NotNull result is
        // never null.
        final JComponent component = panel.getComponent();
        if (component != null) {
            return component;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
