/*
 * Description panel for the clear-monitor-data action: a LabeledPanel with one explanatory row
 * that links the monitor profiling help topic from ConfigHelpTopics.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ClearMonitorDataButton extends SnapshotCapturePanel {
   final ClearMonitorDataAction owner;

   public ClearMonitorDataButton(ClearMonitorDataAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Clear Monitor Data", panel, ConfigHelpTopics.monitorProfiling);
      panel.addLabelRow("Reset recorded monitor profiling data");
      add(triggerPanel);
   }
}
