/*
 * Sidebar item that builds a new tabbed panel on each createContent call. The upper part is an
 * ObjectDistributionPanel for the snapshot and object. The lower part has seven views over the
 * same snapshot: package/class lists with the flag false and true, object explorer, allocations,
 * reachability, ages and quick info.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ObjectDistributionPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.PackageClassListView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.ReachabilityView;
import com.alvero.views.TabbedContentPanel;

import java.util.Arrays;

import javax.swing.JComponent;

class ClassLoaderTab extends NamedItem {
  final HeapSnapshot snapshot;
  final SnapshotObject object;
  final HeapObjectsPanel outer;

  public ClassLoaderTab(HeapObjectsPanel outer, String name, HeapSnapshot snapshot, SnapshotObject object) {
    super(name);
    this.outer = outer;
    this.snapshot = snapshot;
    this.object = object;
  }

  @Override
  public JComponent createContent() {
    // Fresh view instances are made on every call, so nothing is shared between panels. AgesView
    // comes from its factory method rather than a constructor, and the list keeps the array's
    // order.
    JComponent component = (new TabbedContentPanel<>(new ObjectDistributionPanel(this.snapshot, this.object), Arrays.asList(new AbstractView[]{new PackageClassListView(this.snapshot, false), new PackageClassListView(this.snapshot, true), new ObjectExplorerView(this.snapshot), new AllocationsView(this.snapshot), new ReachabilityView(this.snapshot), AgesView.create(this.snapshot), new QuickInfoView()}))).getComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }
}
