/*
 * Schedules repaint-driven refreshes of an AllocationPanel, recomputing its counts through
 * refreshCounts.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class AllocationRefresher extends RepaintScheduler<SampleBlock> {
   final AllocationPanel panel;

   AllocationRefresher(AllocationPanel panel, RecordSource source, JComponent component) {
      super(source, component);
      this.panel = panel;
   }

   @Override
   public int getPriority() {
      // Priority is 1024 while the panel is showing and 0 otherwise, above the 64 and 16 used by
      // the class-instance and monitor refreshers.
      return this.panel.isShowing() ? 1024 : 0;
   }

   @Override
   protected void refresh() {
      this.panel.refreshCounts();
   }
}
