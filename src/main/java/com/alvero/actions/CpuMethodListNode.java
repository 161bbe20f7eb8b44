/*
 * Sidebar entry that builds a CPU method list for a snapshot and places it in a tabbed panel with
 * the sub-views shared by the other CPU nodes.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.actions.ActionGroups;
import com.alvero.views.TabbedContentPanel;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

final class CpuMethodListNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;
  final List children;

  public CpuMethodListNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData, final List children) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
    this.children = children;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    // Both the average-time and own-time columns are requested, whatever OWN_TIME_COLUMN says, but
    // the average column still appears only for tracing data. Unlike the call-tree nodes, this
    // node passes the children list to the tabbed panel without AbstractView.filterViews.
    final TabbedContentPanel tabbedContentPanel =
          new TabbedContentPanel(new MethodListPanel(session, CpuView.CATEGORY, CpuView.createCallTreeFilters(cpuData, true, true), null, "cpu-method-list", new ExportName("Method list (CPU)"),
                                                     ActionGroups.cpuPopupGroup(), MethodListPanel.TITLE, "No methods match the specified pattern",
                                                     false), children);

    final JComponent result = tabbedContentPanel.getComponent();
    return result;
  }
}
