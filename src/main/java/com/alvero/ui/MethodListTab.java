/*
 * Sidebar item that builds the method list of allocation sites. createContent creates a new
 * MethodListPanel over all metrics of the given MetricPair and wraps it in a TabbedContentPanel
 * with the side-view list passed in unfiltered.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.TabbedContentPanel;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import javax.swing.JComponent;

@SuppressWarnings("deprecation")
class MethodListTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final HeapObjectsPanel _owner;
    final MetricPair allocationSet;
    final SnapshotObject set;
    final ActionGroup toolbar;
    final List panels;

    public MethodListTab(HeapObjectsPanel owner, String title, SnapshotDatabase snapshot, MetricPair allocationSet, SnapshotObject set, ActionGroup toolbar, List panels) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.allocationSet = allocationSet;
        this.set = set;
        this.toolbar = toolbar;
        this.panels = panels;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new TabbedContentPanel<>(
            new MethodListPanel(snapshot, HeapObjectsPanel.allocatedObjectsKind, allocationSet.getAllMetrics(), set, "alloc-method-list", //
                    new ExportName("Method list (allocations)"), toolbar, MethodListPanel.CREATED_OBJECTS_TITLE, //
                    "There are no methods, matching the specified pattern, where objects were created", false),
            panels).getComponent();
        
        return ret;
    }
}
