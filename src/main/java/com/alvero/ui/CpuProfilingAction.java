/*
 * Toggles CPU profiling from the toolbar, taking the mode from a combo box while profiling is
 * stopped. The three static arrays are parallel and are indexed by the combo box choice: display
 * name, mode flag and instrumentation reason. doAction stops profiling when it is running.
 * Otherwise it confirms and instruments for the modes that have a reason, then starts the chosen
 * mode through owner.runAndRefresh.
 */
package com.alvero.ui;

import com.alvero.api.ProfilingModesExt;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Toolbar item that starts CPU profiling in the mode chosen in its popup (sampling, tracing or
 * call counting) and stops it. Tracing and call counting instrument bytecode, which attach mode
 * asks to confirm first.
 */
final class CpuProfilingAction extends ToolbarItemBase {
   private static final String[] MODE_NAMES = {"Sampling", "Tracing", "Call counting"};
   private static final long[] MODES = {ProfilingModesExt.CPU_SAMPLING, ProfilingModesExt.CPU_TRACING, ProfilingModesExt.CPU_CALL_COUNTING};
   /**
    * A null reason, as for sampling at index 0, skips both the confirmation and the
    * instrumentation.
    */
   private static final String[] REASONS = {null, "CPU tracing", "CPU call counting"};

   final ActionsPanel owner;
   private final JComboBox<String> modeBox = new JComboBox<>(MODE_NAMES);
   private ToolbarItemPanel panel;

   public CpuProfilingAction(ActionsPanel owner, ConstructorTag2 tag) {
      this.owner = owner;
   }

   private boolean isProfiling() {
      return owner.hasStatusFlag(ProfilingModesExt.CPU_PROFILING);
   }

   @Override
   public void doAction() {
      if (isProfiling()) {
         owner.runAndRefresh(() -> owner.controller.stopCpuProfiling());
         return;
      }
      // Read once and captured, so the lambda starts the mode that was shown at the click; for
      // example, choice 1 starts CPU_TRACING after confirmation.
      final int choice = modeBox.getSelectedIndex();
      final String reason = REASONS[choice];
      if (reason != null) {
         if (!owner.confirmAttachInstrumentation(reason)) return;
         if (owner.controller.isAttachMode()) owner.instrumentLoadedClasses(reason);
      }
      owner.runAndRefresh(() -> owner.controller.startCpuProfiling(MODES[choice], null));
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
      setSmallIcon(isProfiling() ? Icons.cpuStopIcon : Icons.cpuStartIcon);
   }

   @Override
   public JComponent getComponent() {
      if (panel == null) panel = new ToolbarItemPanel("Find performance bottlenecks", HelpTopics.cpuProfiling, modeBox);
      boolean profiling = isProfiling();
      panel.setLabel(profiling ? "Stop CPU Profiling" : "Start CPU Profiling");
      // The mode cannot be changed while profiling runs, so the box is hidden then.
      modeBox.setVisible(!profiling);
      panel.updateUI();
      return panel;
   }
}
