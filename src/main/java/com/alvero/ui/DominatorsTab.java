/*
 * Sidebar item that, on request, shows a RetainedPanel for the object set as the main view of a
 * TabbedContentPanel, with six side views built over the same heap snapshot. Each createContent
 * call creates fresh view instances, so no view is shared with other tabs.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.r.retention.RetainedPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ClassHierarchyView;
import com.alvero.views.GcRootPathsView;
import com.alvero.views.IncomingReferencesView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.TabbedContentPanel;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

import javax.swing.JComponent;

@SuppressWarnings("deprecation")
class DominatorsTab extends NamedItem {
    final HeapSnapshot snapshot;
    final HeapObjectsPanel _owner;
    final SnapshotObject set;

    public DominatorsTab(HeapObjectsPanel owner, String title, HeapSnapshot snapshot, SnapshotObject set) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.set = set;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new TabbedContentPanel<>(
            new RetainedPanel(snapshot, set), 
            Arrays.asList(new AbstractView[] {
        		new GcRootPathsView(snapshot),
        		new AllocationsView(snapshot),
        		AgesView.create(snapshot),
        		new ClassHierarchyView(snapshot, set),
        		new IncomingReferencesView(snapshot),
        		new QuickInfoView(),
        })).getComponent();
        
        return ret;
    }
}
