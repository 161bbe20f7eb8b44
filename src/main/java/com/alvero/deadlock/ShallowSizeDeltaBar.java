/*
 * Value bar for the shallow size change column of the memory panel's class list. On each update it
 * checks the owner's telemetryRequested flag and shows the row's size delta.
 */
package com.alvero.deadlock;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

final class ShallowSizeDeltaBar extends BaseTreePanel {
   final MemoryPanel owner;

   public ShallowSizeDeltaBar(MemoryPanel mainPanel) {
      super(true);
      this.owner = mainPanel;
   }

   /**
    * Shows how much the row's shallow size changed since its baseline, but only while the owner
    * has telemetry requested. Records must be ClassInstanceRow instances, or the cast throws.
    */
   @Override
   protected void update(ObjectRecord record) {
      if (record == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Before values are marked, setValue is never called, so the bar keeps whatever value it
         // already had.
         if (this.owner.telemetryRequested) {
            this.setValue(((ClassInstanceRow)record).getSizeDelta());
         }

      }
   }

}
