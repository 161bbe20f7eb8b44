/*
 * Description panel for the clear-exceptions action: a LabeledPanel with one explanatory row and
 * the exception telemetry help topic.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class ClearExceptionsButton extends SnapshotCapturePanel {
   final ClearExceptionsAction owner;

   public ClearExceptionsButton(ClearExceptionsAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Clear Exceptions", panel, HelpTopics.exceptionTelemetry);
      panel.addLabelRow("Reset recorded exceptions");
      add(triggerPanel);
   }
}
