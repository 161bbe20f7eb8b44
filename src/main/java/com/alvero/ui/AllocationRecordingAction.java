/*
 * Toggles allocation recording from the toolbar and reads the current state from the owner's
 * status flags on every call. doAction stops recording when it is running. Otherwise it asks for
 * confirmation, instruments loaded classes in attach mode and starts recording with the default
 * limits; both the stop and the start run through owner.runAndRefresh. onBeforeAction and
 * getComponent set the icon, the enabled state and the label from the same flag.
 */
package com.alvero.ui;

import com.alvero.api.AllocationRecordingSettings;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;

import javax.swing.JComponent;

/**
 * Toolbar item that starts object allocation recording with the default settings (every object of
 * 4 KB or more, each 10th smaller one) and stops it. Recording instruments bytecode, which attach
 * mode asks to confirm first.
 */
final class AllocationRecordingAction extends ToolbarItemBase {
   /**
    * Passed to both the confirmation and the instrumentation, so both name the same feature.
    */
   private static final String REASON = "object allocation recording";

   final ActionsPanel owner;
   private ToolbarItemPanel panel;

   public AllocationRecordingAction(ActionsPanel owner, ConstructorTag2 tag) {
      this.owner = owner;
   }

   private boolean isRecording() {
      return owner.hasStatusFlag(ProfilingModesExt.ALLOCATION_RECORDING);
   }

   @Override
   public void doAction() {
      if (isRecording()) {
         owner.runAndRefresh(() -> owner.controller.stopAllocationRecording());
         return;
      }
      // A refusal returns before any instrumentation or start takes place.
      if (!owner.confirmAttachInstrumentation(REASON)) return;
      if (owner.controller.isAttachMode()) owner.instrumentLoadedClasses(REASON);
      final String settings = ControllerImpl.composeAllocationRecordingSettings(
         AllocationRecordingSettings.DEFAULT_SIZE_LIMIT, AllocationRecordingSettings.DEFAULT_RECORD_EACH, false);
      owner.runAndRefresh(() -> owner.controller.startAllocationRecording(settings));
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
      setSmallIcon(isRecording() ? Icons.allocStopIcon : Icons.allocStartIcon);
   }

   @Override
   public JComponent getComponent() {
      // Created once and reused; the label is reset on each call to match the current recording
      // state.
      if (panel == null) panel = new ToolbarItemPanel("Find where objects are created (garbage collection overhead, memory leaks)", HelpTopics.allocations, null);
      panel.setLabel(isRecording() ? "Stop Object Allocation Recording" : "Start Object Allocation Recording");
      panel.updateUI();
      return panel;
   }
}
