/*
 * Schedules repaint-driven refreshes of a ClassInstanceTelemetry table by calling its update
 * method.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class ClassInstanceRefresher extends RepaintScheduler<SampleBlock> {
   final MemoryPanel owner;
   final ClassInstanceTelemetry panel;

   ClassInstanceRefresher(ClassInstanceTelemetry panel, RecordSource source, JComponent component, MemoryPanel owner) {
      super(source, component);
      this.panel = panel;
      this.owner = owner;
   }

   @Override
   public int getPriority() {
      // Priority 64 applies only while the table is showing; a hidden table reports 0.
      return this.panel.isShowing() ? 64 : 0;
   }

   @Override
   protected void refresh() {
      this.panel.update();
   }
}
