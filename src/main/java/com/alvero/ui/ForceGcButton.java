/*
 * Description panel for the force-GC action: a LabeledPanel titled "Force Garbage Collection" with
 * one explanatory row and the garbage collection help topic.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ForceGcButton extends SnapshotCapturePanel {
   final ForceGcAction owner;

   public ForceGcButton(ForceGcAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Force Garbage Collection", panel, HelpTopics.garbageCollection);
      panel.addLabelRow("Explicitly run garbage collector in the profiled application");
      add(triggerPanel);
   }
}
