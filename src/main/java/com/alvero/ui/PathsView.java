/*
 * Builds the heap paths panel: one PathsExplorer over the snapshot and both filters, shown through
 * a single "Paths" tab in one item group of a SelectorPanel. That panel is the component handed
 * back to callers, and it is tagged with this class for usage statistics.
 */
package com.alvero.ui;

import com.alvero.report.UsageStatistics;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.query.filter.Filter;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.SelectorPanel;

import javax.swing.JComponent;

public final class PathsView {
  final PathsExplorer explorer;
  private final SelectorPanel selectorPanel;

  public PathsView(final HeapSnapshot heap, Filter rootFilter, Filter filter) {

    super();
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (rootFilter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Set before the tab is built, since PathsTab reads it through its owner reference.
    explorer = new PathsExplorer(heap, rootFilter, filter, null, null);
    final PathsTab paths = new PathsTab(this, "Paths");
    final ItemGroup group = new ItemGroup(null, paths);
    final ItemGroup[] list = new ItemGroup[] {group};
    selectorPanel = new SelectorPanel(list, null, null, CostType.ALLOCATED_OBJECTS);
    UsageStatistics.tagComponentByClass(selectorPanel, getClass());
  }

  public JComponent getComponent() {

    return selectorPanel;
  }
}
