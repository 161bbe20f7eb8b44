/*
 * Sidebar entry in the Java EE group that builds a call statistics panel for the WEB data source
 * type over the CPU calculator shared with the other Java EE nodes. The panel is titled JSPs and
 * Servlets for export under the id high-level-web, and a new one is made on each createContent
 * call.
 */
package com.alvero.actions;

import com.alvero.n.calltree.CallStatsPanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.snapshot.DataSourceType;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.MethodTimeCalculator;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

final class WebNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;

  public WebNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    final CallStatsPanel callStatsPanel = new CallStatsPanel(session, cpuData, "high-level-web", new ExportName("JSPs and Servlets"), DataSourceType.WEB);
    return callStatsPanel;
  }
}
