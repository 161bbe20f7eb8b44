/*
 * Sidebar item that builds a new tabbed panel on each createContent call. The upper part is a
 * WeakRefFilterView, and the lower part holds eleven views, ending with class statics, class
 * hierarchy and quick info. The includeWeak value is fixed when the tab is constructed. It reaches
 * the upper view twice: as the constructor flag, and through usesBiggestFinder, which reads the
 * outer field.
 */
package com.alvero.ui;

import com.alvero.heap.dominators.ClassDistribution;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.views.AbstractView;
import com.alvero.views.AgesView;
import com.alvero.views.AllocationsView;
import com.alvero.views.ClassHierarchyView;
import com.alvero.views.ClassLoadersView;
import com.alvero.views.ClassStaticsView;
import com.alvero.views.GenerationsView;
import com.alvero.views.MergedPathsView;
import com.alvero.views.ObjectExplorerView;
import com.alvero.views.QuickInfoView;
import com.alvero.views.ReachabilityView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.views.WebApplicationsView;

import java.util.Arrays;

import javax.swing.JComponent;

class SnapshotReferenceTab extends NamedItem {
  final HeapSnapshot snapshot;
  final SnapshotObject object;
  /**
   * Final and set in the constructor, so the inner view reads the same value for the life of the
   * tab.
   */
  final boolean includeWeak;
  final HeapObjectsPanel outer;

  public SnapshotReferenceTab(HeapObjectsPanel outer, String name, HeapSnapshot snapshot, SnapshotObject object, boolean includeWeak) {
    super(name);
    this.outer = outer;
    this.snapshot = snapshot;
    this.object = object;
    this.includeWeak = includeWeak;
  }

  @Override
  public JComponent createContent() {
    // A new WeakRefFilterView is an inner instance bound to this tab, which is how
    // usesBiggestFinder reaches includeWeak.
    JComponent component = (new TabbedContentPanel<>(new WeakRefFilterView(this.snapshot, this.object, this.includeWeak), Arrays.asList(new AbstractView[]{new MergedPathsView(this.snapshot), new ObjectExplorerView(this.snapshot), new GenerationsView(this.snapshot), new ReachabilityView(this.snapshot), new ClassLoadersView(this.snapshot), new WebApplicationsView(this.snapshot), new AllocationsView(this.snapshot), AgesView.create(this.snapshot), new ClassStaticsView(this.snapshot), new ClassHierarchyView(this.snapshot, this.object), new QuickInfoView()}))).getComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }

  /**
   * Class distribution whose usesBiggestFinder follows the owning tab's includeWeak setting. An
   * inner class, so the tab is known while the distribution's constructor asks for it.
   */
  class WeakRefFilterView extends ClassDistribution {
    WeakRefFilterView(HeapSnapshot snapshot, SnapshotObject object, boolean flag) {
      // The flag passed here is the same includeWeak value, so the constructor argument and the
      // override agree.
      super(snapshot, object, flag);
    }

    @Override
    protected boolean usesBiggestFinder() {
      return includeWeak;
    }
  }
}
