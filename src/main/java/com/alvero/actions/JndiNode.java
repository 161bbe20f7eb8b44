/*
 * Sidebar entry in the Java EE group that builds a call statistics panel for the JNDI data source
 * type over the CPU calculator shared with the other Java EE nodes. The panel is exported under
 * the id j2ee-jndi, and a new one is made on every createContent call.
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

final class JndiNode extends NamedItem {
  final SnapshotDatabase session;
  final MethodTimeCalculator cpuData;

  public JndiNode(final String title, final SnapshotDatabase session, final MethodTimeCalculator cpuData) {
    super(title);
    this.session = session;
    this.cpuData = cpuData;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    final CallStatsPanel callStatsPanel = new CallStatsPanel(session, cpuData, "j2ee-jndi", new ExportName("JNDI"), DataSourceType.JNDI);
    return callStatsPanel;
  }
}
