/*
 * Sidebar item that builds the allocation hot spots view ordered by object count. createContent
 * wraps a new CallTreePanel, fed with the ascending metrics of the shared MetricPair, in a
 * TabbedContentPanel. The side-view list is passed as received, unlike in the call tree tabs,
 * which filter it first, and HeapObjectsPanel shares the same list instance with the other
 * allocation tabs.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.CallTreePanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.TabbedContentPanel;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import javax.swing.JComponent;

@SuppressWarnings("deprecation")
class HotSpotsByCountTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final HeapObjectsPanel _owner;
    final MetricPair allocationSet;
    final SnapshotObject set;
    final ActionGroup toolbar;
    final HelpHint hotSpotSection;
    final List panels;

    public HotSpotsByCountTab(HeapObjectsPanel owner, String title, SnapshotDatabase snapshot, MetricPair allocationSet, SnapshotObject set, ActionGroup toolbar, HelpHint hotSpotSection, List panels) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.allocationSet = allocationSet;
        this.set = set;
        this.toolbar = toolbar;
        this.hotSpotSection = hotSpotSection;
        this.panels = panels;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new TabbedContentPanel<>(
            new CallTreePanel(snapshot, HeapObjectsPanel.allocatedObjectsKind, allocationSet.getAscendingMetrics(), set, "alloc-hot-spots-by-count", //
                    new ExportName("Allocation hot spots (by object count)"), toolbar, //
                    hotSpotSection, HeapObjectsPanel.noAllocatedMethodsMessage),
            panels).getComponent();
        
        return ret;
    }
}
