/*
 * Sidebar item that builds a new tabbed panel on each createContent call. The upper part is a
 * ClassLoaderView of the snapshot and object, and the lower part holds eleven views. Two of those
 * views, LoaderPathsFilter and LoaderSelectionRule, receive this tab as their outer object: the
 * first reads the snapshot through it, and the second holds it in a field.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ClassLoaderView;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.GcRootPathsView;
import com.alvero.views.GenerationsView;
import com.alvero.views.MergedPathsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.ReachabilityView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.views.WebApplicationsView;

import java.util.Arrays;

import javax.swing.JComponent;

class LoaderPathsTab extends NamedItem {
  final HeapSnapshot snapshot;
  final SnapshotObject object;
  final HeapObjectsPanel outer;

  public LoaderPathsTab(HeapObjectsPanel outer, String name, HeapSnapshot snapshot, SnapshotObject object) {
    super(name);
    this.outer = outer;
    this.snapshot = snapshot;
    this.object = object;
  }

  @Override
  public JComponent createContent() {
    // The GcRootPathsView gets its title and description as strings here. The list keeps the
    // array's order, and every view is a fresh instance built over the same snapshot.
    JComponent component = (new TabbedContentPanel<>(new ClassLoaderView(this.snapshot, this.object), Arrays.asList(new AbstractView[]{new LoaderPathsFilter(this, this.snapshot, false), new ObjectExplorerView(this.snapshot), new GcRootPathsView(this.snapshot, "Paths to Loader", "Paths from GC Roots to loader selected in the upper table"), new MergedPathsView(this.snapshot), new WebApplicationsView(this.snapshot), new GenerationsView(this.snapshot), new ReachabilityView(this.snapshot), new AllocationsView(this.snapshot), AgesView.create(this.snapshot), new LoaderSelectionRule(this, this.snapshot, this.object), new QuickInfoView()}))).getComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }
}
