/*
 * Sidebar item for the allocated-objects-by-life-span group. createContent shows an ObjectAgeView
 * for the set as the main view of a TabbedContentPanel, with eight side views created anew on
 * every call over the same heap snapshot.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ObjectAgeView;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ClassLoadersView;
import com.alvero.views.MergedPathsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.PackageClassListView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.views.WebApplicationsView;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

import javax.swing.JComponent;

@SuppressWarnings("deprecation")
class ObjectAgesTab extends NamedItem {
    final HeapSnapshot snapshot;
    final HeapObjectsPanel _owner;
    final SnapshotObject set;

    public ObjectAgesTab(HeapObjectsPanel owner, String title, HeapSnapshot snapshot, SnapshotObject set) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.set = set;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new TabbedContentPanel<>(
            new ObjectAgeView(snapshot, set), 
            Arrays.asList(new AbstractView[] {
        		new PackageClassListView(snapshot, false),
        		new PackageClassListView(snapshot, true),
        		new ObjectExplorerView(snapshot),
        		new MergedPathsView(snapshot),
        		new ClassLoadersView(snapshot),
        		new WebApplicationsView(snapshot),
        		new AllocationsView(snapshot),
        		new QuickInfoView(),
        })).getComponent();
        
        return ret;
    }
}
