/*
 * Sidebar entry that builds a per-thread CPU call tree for a snapshot and shows it in a tabbed
 * panel beside the shared sub-views. Those sub-views are first filtered through
 * AbstractView.filterViews.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.actions.ActionGroups;
import com.alvero.views.TabbedContentPanel;
import com.alvero.views.AbstractView;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

final class ByThreadCallTreeNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;
  final List children;

  public ByThreadCallTreeNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData, final List children) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
    this.children = children;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    // Passing false as the second argument splits the tree by thread, and the export id is
    // cpu-call-tree-2 rather than the all-threads cpu-call-tree-1. The empty-view text comes from
    // the snapshot header: a plain HPROF snapshot gets a notice that it holds no per-thread data,
    // and any other snapshot gets the generic no-methods text.
    final TabbedContentPanel tabbedContentPanel =
          new TabbedContentPanel(new CallTreeView2(session, false, CpuView.createCallTreeFilters(cpuData, true, CpuView.OWN_TIME_COLUMN), null, "cpu-call-tree-2",
                                                   new ExportName("Call tree – By thread"), ActionGroups.cpuPopupGroup(),
                                                   CallTreeView2.CALL_TREE, session.getSnapshotHeader().isPlainHprof() ? "No per-thread profiling information is available in a HPROF snapshot" : "No methods to show", false, CpuView.CATEGORY),
                                 AbstractView.filterViews(children));

    final JComponent result = tabbedContentPanel.getComponent();
    return result;
  }
}
