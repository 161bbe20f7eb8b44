/*
 * Sidebar entry that builds a CPU hot-spots table for a snapshot and shows it in a tabbed panel.
 * The shared sub-views are passed in without filtering.
 */
package com.alvero.actions;

import java.util.List;

import javax.swing.JComponent;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.actions.ActionGroups;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.views.TabbedContentPanel;
import com.alvero.calltree.CallTreePanel;
import com.alvero.export.ExportName;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

final class HotSpotsNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;
  final List children;

  public HotSpotsNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData, final List children) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
    this.children = children;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    // Neither average nor own time is requested, so the columns are the time column and, for
    // tracing data only, the invocation count. The help hint ties the view to the CPU statistics
    // help topic.
    final TabbedContentPanel tabbedContentPanel = new TabbedContentPanel(
          new CallTreePanel(session, CpuView.CATEGORY, CpuView.createCallTreeFilters(cpuData, false, false), null, "cpu-hot-spots", new ExportName("CPU hot spots"),
                            ActionGroups.cpuPopupGroup(),
                            new HelpHint(HelpTopics.cpuStat, "Hot spots: methods that made the biggest contribution to CPU consumption"), "No methods to show"), children);
    final JComponent result = tabbedContentPanel.getComponent();
    return result;
  }
}
