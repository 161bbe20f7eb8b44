/*
 * Description panel for the exception telemetry toggle. Its LabeledPanel title is set by refresh
 * to "Disable" or "Enable Exception Telemetry", based on the owner's current state.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ExceptionTelemetryButton extends SnapshotCapturePanel {
   private final LabeledPanel actionItem;
   final ExceptionTelemetryAction owner;

   public ExceptionTelemetryButton(ExceptionTelemetryAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      // Created with an empty title, which stays blank until refresh runs; getComponent runs
      // refresh before returning this panel.
      actionItem = new LabeledPanel("", panel, HelpTopics.exceptionTelemetry);
      panel.addLabelRow("Control exception telemetry activity");
      add(actionItem);
   }

   void refresh() {
      if (owner.isTelemetryEnabled()) {
         actionItem.setLabel("Disable Exception Telemetry");
      } else {
         actionItem.setLabel("Enable Exception Telemetry");
      }
   }
}
