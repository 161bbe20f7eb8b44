/*
 * Toolbar toggle that turns exception telemetry on or off, showing a stop or start icon and a
 * matching panel label for the current state. isTelemetryEnabled decides the direction of
 * doAction, the icon and the label.
 */
package com.alvero.ui;

import com.alvero.deadlock.ExceptionsPanel;
import com.alvero.util.Dialogs;

import javax.swing.JComponent;

final class ExceptionTelemetryAction extends ToolbarItemBase {

   private ExceptionTelemetryAction(ActionsPanel owner) {
      this.owner = owner;
   }

   private ExceptionTelemetryButton getButton() {
      if (button == null) button = new ExceptionTelemetryButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void doAction() {
      // When ExceptionsPanel gives a reason that telemetry is unavailable, the reason is shown and
      // no toggle happens.
      String reason = ExceptionsPanel.telemetryDisabledReason(owner.controller);
      if (reason != null) {
         Dialogs.showInfo(reason);
         return;
      }
      // These controller calls aren't caught, so a throw ends the runnable before the refresh
      // steps in runAndRefresh.
      if (isTelemetryEnabled()) {
         owner.runAndRefresh(new Runnable() {
            public void run() {
               owner.controller.disableExceptionTelemetry();
            }
         });
      } else {
         owner.runAndRefresh(new Runnable() {
            public void run() {
               owner.controller.enableExceptionTelemetry();
            }
         });
      }
   }

   final boolean isTelemetryEnabled() {
      // Requires both no disabled reason and status bit 1024 (0x400). While disconnected, the
      // status is 0, so this returns false.
      return ExceptionsPanel.telemetryDisabledReason(owner.controller) == null && owner.hasStatusFlag(1024L);
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
      if (isTelemetryEnabled()) {
         setSmallIcon(Icons.exceptionStopIcon);
      } else {
         setSmallIcon(Icons.exceptionStartIcon);
      }
   }

   @Override
   public JComponent getComponent() {
      ExceptionTelemetryButton button = getButton();
      // The label is refreshed before the panel is returned, so it names what a click would do.
      button.refresh();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   /**
    * The tag only selects this public constructor; its value, which is null from ActionsPanel, is
    * ignored.
    */
   public ExceptionTelemetryAction(ActionsPanel owner, ConstructorTag2 tag) {
      this(owner);
   }

   final ActionsPanel owner;
   private ExceptionTelemetryButton button;
}
