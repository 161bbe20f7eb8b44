/*
 * Sidebar entry that builds a call tree merging all threads of a CPU snapshot and shows it in a
 * tabbed panel next to the shared sub-views. The constructor arguments are only stored here and
 * are handed to that view in createContent.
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

final class AllThreadsCallTreeNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;
  final List children;

  public AllThreadsCallTreeNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData, final List children) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
    this.children = children;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    // Passing true as the second argument selects the all-threads-together tree; the by-thread
    // node passes false. The average column is requested, and the own-time column follows
    // OWN_TIME_COLUMN. Child views go through AbstractView.filterViews before they reach the
    // tabbed panel.
    final TabbedContentPanel tabbedContentPanel =
          new TabbedContentPanel(new CallTreeView2(session, true, CpuView.createCallTreeFilters(cpuData, true, CpuView.OWN_TIME_COLUMN), null, "cpu-call-tree-1",
                                                   new ExportName("Call tree – All threads together"), ActionGroups.cpuPopupGroup(),
                                                   CallTreeView2.CALL_TREE, "No methods to show", false, CpuView.CATEGORY),
                                 AbstractView.filterViews(children));
    final JComponent result = tabbedContentPanel.getComponent();
    return result;
  }
}
