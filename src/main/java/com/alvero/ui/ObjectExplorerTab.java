/*
 * Sidebar item that HeapObjectsPanel keeps as its object explorer section and selects first when
 * the section choice is SELECT_REF_EXPLORER. createContent wraps a new OutgoingReferences view of
 * the set in a TabbedContentPanel, with the same six side views that DominatorsTab builds.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.explorer.outgoing.OutgoingReferences;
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
class ObjectExplorerTab extends NamedItem {
    final HeapSnapshot snapshot;
    final HeapObjectsPanel _owner;
    final SnapshotObject set;

    public ObjectExplorerTab(HeapObjectsPanel owner, String title, HeapSnapshot snapshot, SnapshotObject set) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.set = set;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new TabbedContentPanel<>(
            new OutgoingReferences(snapshot, set), 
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
