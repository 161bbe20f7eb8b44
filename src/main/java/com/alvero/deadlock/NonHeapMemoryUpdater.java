/*
 * Periodic updater for the non-heap panel that fills the pool selector once and then refreshes the
 * three labels for each new sample index.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;
import javax.swing.JLabel;

class NonHeapMemoryUpdater extends PeriodicUpdater<SampleBlock> {
   boolean initialized;
   final JLabel allocatedLabel;
   final JLabel usedLabel;
   final JLabel limitLabel;
   final NonHeapMemoryPanel panel;

   NonHeapMemoryUpdater(NonHeapMemoryPanel panel, RecordSource source, JComponent component, JLabel allocatedLabel, JLabel usedLabel, JLabel limitLabel) {
      super(source, component);
      this.panel = panel;
      this.allocatedLabel = allocatedLabel;
      this.usedLabel = usedLabel;
      this.limitLabel = limitLabel;
   }

   @Override
   protected void refresh(int index) {
      // Index -1 means there is no sample, and the labels keep their current text.
      if (index != -1) {
         // The first real index triggers populateSelector, which must run before the formatters
         // because they need a selected pool.
         if (!this.initialized) {
            this.initialized = true;
            this.panel.populateSelector();
         }

         this.allocatedLabel.setText(this.panel.formatAllocated(index));
         this.usedLabel.setText(this.panel.formatUsed(index));
         this.limitLabel.setText(this.panel.formatLimit());
      }
   }
}
