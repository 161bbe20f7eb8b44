/*
 * Schedules repaint-driven reloads of a MonitorUsagePanel's inner monitor panel.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class MonitorUsageRefresher extends RepaintScheduler<SampleBlock> {
   final MonitorUsagePanel panel;

   MonitorUsageRefresher(MonitorUsagePanel panel, RecordSource source, JComponent component) {
      super(source, component);
      this.panel = panel;
   }

   @Override
   public int getPriority() {
      // Priority 16 while the panel is showing, otherwise 0.
      return this.panel.isShowing() ? 16 : 0;
   }

   @Override
   protected void refresh() {
      this.panel.infoPanel.reload();
   }
}
