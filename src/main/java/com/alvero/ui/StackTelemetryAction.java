/*
 * Toolbar item that toggles stack telemetry in the agent through the owner's controller, reading
 * the current state from the owner's status flags each time. onBeforeAction updates the enabled
 * state and icon, doAction flips the state via runAndRefresh, and getComponent returns a lazily
 * built popup panel whose title follows the state.
 */
package com.alvero.ui;

import com.alvero.api.ProfilingModesExt;

import javax.swing.JComponent;

/**
 * Toolbar item that turns thread stack and state telemetry on and off.
 */
final class StackTelemetryAction extends ToolbarItemBase {
   final ActionsPanel owner;
   private ToolbarItemPanel panel;

   public StackTelemetryAction(ActionsPanel owner, ConstructorTag2 tag) {
      this.owner = owner;
   }

   private boolean isEnabledInAgent() {
      return owner.hasStatusFlag(ProfilingModesExt.STACK_TELEMETRY);
   }

   @Override
   public void doAction() {
      // The choice reads the owner's flag on every call instead of keeping local state.
      if (isEnabledInAgent()) {
         owner.runAndRefresh(() -> owner.controller.disableStackTelemetry());
      } else {
         owner.runAndRefresh(() -> owner.controller.enableStackTelemetry());
      }
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
      setSmallIcon(isEnabledInAgent() ? Icons.threadStatesStopIcon : Icons.threadStatesStartIcon);
   }

   @Override
   public JComponent getComponent() {
      // The panel is created once and reused; only its label changes on each call.
      if (panel == null) panel = new ToolbarItemPanel("Record thread states and stacks for the Threads and CPU telemetry", HelpTopics.cpuTelemetry, null);
      panel.setLabel(isEnabledInAgent() ? "Disable Thread Stack and State Telemetry" : "Enable Thread Stack and State Telemetry");
      panel.updateUI();
      return panel;
   }
}
