/*
 * Description panel for the clear-telemetry action: a LabeledPanel with one row and the
 * performance charts help topic.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ClearTelemetryButton extends SnapshotCapturePanel {
   final ClearTelemetryAction owner;

   public ClearTelemetryButton(ClearTelemetryAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Clear Telemetry", panel, HelpTopics.perfCharts);
      panel.addLabelRow("Clear all telemetry charts");
      add(triggerPanel);
   }
}
