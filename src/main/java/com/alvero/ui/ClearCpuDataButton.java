/*
 * Description panel for the clear-CPU-data action, wrapping one explanatory row in a LabeledPanel
 * that links the CPU profiling help topic.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ClearCpuDataButton extends SnapshotCapturePanel {
   final ClearCpuDataAction owner;

   public ClearCpuDataButton(ClearCpuDataAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Clear CPU Profiling Results", panel, HelpTopics.cpuIntro);
      panel.addLabelRow("Reset recorded CPU profiling results and continue CPU profiling");
      add(triggerPanel);
   }
}
