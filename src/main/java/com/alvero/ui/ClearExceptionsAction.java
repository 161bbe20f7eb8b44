/*
 * Toolbar action that resets recorded exceptions, after first asking ExceptionsPanel whether
 * exception telemetry is available. Its description panel is built on first request and reused.
 */
package com.alvero.ui;

import com.alvero.deadlock.ExceptionsPanel;
import com.alvero.util.Dialogs;

import javax.swing.JComponent;

final class ClearExceptionsAction extends ToolbarItemBase {

   private ClearExceptionsButton button;
   final ActionsPanel owner;

   public ClearExceptionsAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.exceptionTrashIcon);
   }

   private ClearExceptionsButton getButton() {
      if (button == null) button = new ClearExceptionsButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void doAction() {
      // The action is enabled whenever the controller is connected, so it can be clicked while
      // telemetry is unavailable. In that case the non-null reason is shown to the user and
      // nothing is cleared.
      String reason = ExceptionsPanel.telemetryDisabledReason(owner.controller);
      if (reason != null) {
         Dialogs.showInfo(reason);
         return;
      }
      owner.runAndRefresh(new Runnable() {
         public void run() {
            try {
               // Failures are swallowed here, so the status refresh still runs.
               owner.controller.clearExceptions();
            } catch (Throwable ignore) {
            }
         }
      });
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
   }

   @Override
   public JComponent getComponent() {
      ClearExceptionsButton button = getButton();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
