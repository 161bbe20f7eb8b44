/*
 * Swing panel that hosts a MonitorPanel showing monitor profiling data for a snapshot database.
 * Its empty-state text depends on whether the database has a controller. The constructor adds a
 * help hint and registers a MonitorUsageRefresher, which reloads the inner panel.
 */
package com.alvero.deadlock;

import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.monitor.contention.MonitorPanel;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;

public final class MonitorUsagePanel extends JPanel {
   public static final String TITLE = "Monitor Usage";
   public static final Icon ICON = IconCache.loadIcon("/gear_orange.png");
   final MonitorPanel infoPanel;

   public MonitorUsagePanel(SnapshotDatabase database) {
      super(new GridBagLayout());
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         UsageStatistics.tagByOwnClass(this);
         String emptyText;
         // Without a controller the empty text says the data is missing; with one it says results
         // appear once monitor profiling starts.
         if (database.getController() == null) {
            emptyText = "Snapshot does not contain monitor profiling information";
         } else {
            emptyText = "Results will appear automatically if monitor profiling is started";
         }

         this.infoPanel = new MonitorPanel(database, emptyText);
         // Cell (0,1), two columns wide, with full weight so it fills both directions, and a
         // 5-pixel top inset.
         this.add(this.infoPanel, new LayoutConstraints(0, 1, 2, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH, new Insets(5, 0, 0, 0)));
         ContextRegistry.addHint(this, new HelpHint(ConfigHelpTopics.monitorProfiling, "Monitor profiling: analyze synchronization issues"));
         // Not stored; it receives this panel as owner and component and reloads infoPanel on
         // refresh.
         new MonitorUsageRefresher(this, database, this);
      }
   }
}
