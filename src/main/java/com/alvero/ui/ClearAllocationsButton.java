/*
 * Description panel for the clear-allocations action: a LabeledPanel titled "Clear Recorded
 * Allocations" with one explanatory row and the allocations help topic.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ClearAllocationsButton extends SnapshotCapturePanel {
   final ClearAllocationsAction owner;

   public ClearAllocationsButton(ClearAllocationsAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Clear Recorded Allocations", panel, HelpTopics.allocations);
      panel.addLabelRow("Reset recorded object allocations and continue recording");
      add(triggerPanel);
   }
}
