/*
 * The MONITORS_BIT status flag decides both the icon and what a click does. When the flag is set,
 * a click stops profiling; otherwise it confirms, instruments loaded classes in attach mode, then
 * starts. Every controller call goes through runAndRefresh.
 */
package com.alvero.ui;

import com.alvero.api.ProfilingModesExt;

import javax.swing.JComponent;

/**
 * Toolbar item that starts and stops monitor profiling.
 */
final class MonitorProfilingAction extends ToolbarItemBase {
   private static final String REASON = "monitor profiling";

   final ActionsPanel profiler;
   private MonitorProfilingItem item;

   public MonitorProfilingAction(ActionsPanel profiler, ConstructorTag2 tag) {
      this.profiler = profiler;
   }

   private boolean isProfiling() {
      return profiler.hasStatusFlag(ProfilingModesExt.MONITORS_BIT);
   }

   @Override
   public void doAction() {
      if (isProfiling()) {
         profiler.runAndRefresh(() -> profiler.controller.stopMonitorProfiling());
         return;
      }
      // A refused confirmation returns before anything is instrumented or started.
      if (!profiler.confirmAttachInstrumentation(REASON)) return;
      // Instrumentation runs before startMonitorProfiling is scheduled, and only in attach mode.
      if (profiler.controller.isAttachMode()) profiler.instrumentLoadedClasses(REASON);
      profiler.runAndRefresh(() -> profiler.controller.startMonitorProfiling());
   }

   @Override
   public void onBeforeAction() {
      setEnabled(profiler.controller.isConnected());
      setSmallIcon(isProfiling() ? Icons.monitorStopIcon : Icons.monitorStartIcon);
   }

   @Override
   public JComponent getComponent() {
      // Built once; its label is updated on every request.
      if (item == null) item = new MonitorProfilingItem(this);
      item.updateLabel();
      item.updateUI();
      return item;
   }
}
