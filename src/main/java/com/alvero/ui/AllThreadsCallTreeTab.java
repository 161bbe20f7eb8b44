/*
 * Sidebar item that, when its content is requested, builds an allocation call tree for the given
 * object set, labelled for export as all threads together. It wraps the tree in a
 * TabbedContentPanel whose side views are the passed list run through AbstractView.filterViews.
 * The constructor only stores its arguments, and each createContent call makes a new CallTreeView2
 * from them.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import javax.swing.JComponent;

@SuppressWarnings("deprecation")
class AllThreadsCallTreeTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final HeapObjectsPanel _owner;
    final MetricPair allocationSet;
    final SnapshotObject set;
    final ActionGroup toolbar;
    final List panels;

    public AllThreadsCallTreeTab(HeapObjectsPanel owner, String title, SnapshotDatabase snapshot, MetricPair allocationSet, SnapshotObject set, ActionGroup toolbar, List panels) {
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

        // Only the boolean second argument (true here), the id "alloc-call-tree-1" and the export
        // name differ from the matching call in CallTreeByThreadTab.
        JComponent ret = new TabbedContentPanel<>(
            new CallTreeView2(snapshot, true, allocationSet.getAscendingMetrics(), set, "alloc-call-tree-1", //
                    new ExportName("Call tree – All threads together"), toolbar, CallTreeView2.CREATED_OBJECTS_TREE, //
                    HeapObjectsPanel.noAllocatedMethodsMessage, false, HeapObjectsPanel.allocatedObjectsKind),
            AbstractView.filterViews(panels)).getComponent();
        
        return ret;
    }
}
