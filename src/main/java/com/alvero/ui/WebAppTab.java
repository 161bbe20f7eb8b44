/*
 * Sidebar item that, on each createContent call, either shows a placeholder panel when the
 * snapshot has no application info, or builds a tabbed panel. The tabbed panel puts a
 * WebApplicationView of the snapshot and object on top, with nine lower views over the same
 * snapshot.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.WebApplicationView;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ClassLoadersView;
import com.alvero.views.GenerationsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.PackageClassListView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.ReachabilityView;
import com.alvero.views.TabbedContentPanel;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;

class WebAppTab extends NamedItem {
  final HeapSnapshot snapshot;
  final SnapshotObject object;
  final HeapObjectsPanel outer;

  public WebAppTab(HeapObjectsPanel outer, String name, HeapSnapshot snapshot, SnapshotObject object) {
    super(name);
    this.outer = outer;
    this.snapshot = snapshot;
    this.object = object;
  }

  @Override
  public JComponent createContent() {
    // Without application info, the tabbed views are never built, and a simple message panel is
    // shown instead.
    if (!this.snapshot.hasApplicationInfo()) {
      JPanel panel = SwingUtils.createPanel("No web application found");
      if (panel != null) {
        return panel;
      }
    } else {
      JComponent component = (new TabbedContentPanel<>(new WebApplicationView(this.snapshot, this.object), Arrays.asList(new AbstractView[]{new PackageClassListView(this.snapshot, false), new PackageClassListView(this.snapshot, true), new ObjectExplorerView(this.snapshot), new ClassLoadersView(this.snapshot), new GenerationsView(this.snapshot), new ReachabilityView(this.snapshot), new AllocationsView(this.snapshot), AgesView.create(this.snapshot), new QuickInfoView()}))).getComponent();
      if (component != null) {
        return component;
      }
    }

    // Reached only when the chosen branch produced null; both branches fall through to here.
    throw new IllegalStateException("Method must not return null");
  }
}
