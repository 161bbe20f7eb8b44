/*
 * Toolbar action that clears all telemetry charts through the controller. Its description panel is
 * created on first use and reused.
 */
package com.alvero.ui;

import javax.swing.JComponent;

final class ClearTelemetryAction extends ToolbarItemBase {

   private ClearTelemetryButton button;
   final ActionsPanel owner;

   public ClearTelemetryAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.telemetryTrashIcon);
   }

   private ClearTelemetryButton getButton() {
      if (button == null) button = new ClearTelemetryButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void doAction() {
      // The clearCharts call is wrapped, so a failure is ignored and the status refresh in
      // runAndRefresh still runs.
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               owner.controller.clearCharts();
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      // Enabled on connection alone, without checking any status bit.
      setEnabled(owner.controller.isConnected());
   }

   @Override
   public JComponent getComponent() {
      ClearTelemetryButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
