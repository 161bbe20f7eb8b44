/*
 * Sidebar item for the allocation hot spots view ordered by object size. Each createContent call
 * makes a new CallTreePanel over the descending metrics of the given MetricPair. It places that
 * panel in a TabbedContentPanel next to the unfiltered side-view list, the same list object that
 * HeapObjectsPanel hands to the other allocation tabs.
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
class HotSpotsBySizeTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final HeapObjectsPanel _owner;
    final MetricPair allocationSet;
    final SnapshotObject set;
    final ActionGroup toolbar;
    final HelpHint hotSpotSection;
    final List panels;

    public HotSpotsBySizeTab(HeapObjectsPanel owner, String title, SnapshotDatabase snapshot, MetricPair allocationSet, SnapshotObject set, ActionGroup toolbar, HelpHint hotSpotSection, List panels) {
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
            new CallTreePanel(snapshot, HeapObjectsPanel.allocatedObjectsKind, allocationSet.getDescendingMetrics(), set, "alloc-hot-spots-by-size", //
                    new ExportName("Allocation hot spots (by object size)"), toolbar, //
                    hotSpotSection, HeapObjectsPanel.noAllocatedMethodsMessage),
            panels).getComponent();
        
        return ret;
    }
}
