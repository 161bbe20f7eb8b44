/*
 * Sidebar item that builds a new tabbed panel on each createContent call. The upper part is a
 * GenerationsPanel for the snapshot and object, and the lower part has nine views over the same
 * snapshot: package/class lists (flag false and true), object explorer, merged paths, class
 * loaders, web applications, allocations, ages and quick info.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.GenerationsPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ClassLoadersView;
import com.alvero.views.MergedPathsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.PackageClassListView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.views.WebApplicationsView;

import java.util.Arrays;

import javax.swing.JComponent;

class ServletTab extends NamedItem {
  final HeapSnapshot snapshot;
  final SnapshotObject object;
  final HeapObjectsPanel outer;

  public ServletTab(HeapObjectsPanel outer, String name, HeapSnapshot snapshot, SnapshotObject object) {
    super(name);
    this.outer = outer;
    this.snapshot = snapshot;
    this.object = object;
  }

  @Override
  public JComponent createContent() {
    // The lower list is the same as SessionTab's, and only the upper panel differs. Every view is
    // a fresh instance, and a null component raises IllegalStateException.
    JComponent component = (new TabbedContentPanel<>(new GenerationsPanel(this.snapshot, this.object), Arrays.asList(new AbstractView[]{new PackageClassListView(this.snapshot, false), new PackageClassListView(this.snapshot, true), new ObjectExplorerView(this.snapshot), new MergedPathsView(this.snapshot), new ClassLoadersView(this.snapshot), new WebApplicationsView(this.snapshot), new AllocationsView(this.snapshot), AgesView.create(this.snapshot), new QuickInfoView()}))).getComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }
}
