/*
 * Captures a performance snapshot. While the profiler panel's "snapshot" timing lock is held,
 * agent work runs under runWithAgentProgress: it takes modification stamps, pulls event and
 * database tables, and stops CPU or monitor profiling unless the panel says to continue. The
 * capture, the agent notification and snapshot registration are then queued onto the Swing event
 * thread, which also releases the lock.
 */
package com.alvero.ui;

import com.alvero.api.Controller;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.util.FileUtils2;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JComponent;

final class PerformanceSnapshotAction extends ToolbarItemBase {

   private PerformanceSnapshotButton button;
   final ActionsPanel owner;

   public PerformanceSnapshotAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.cpuSaveIcon);
   }

   private PerformanceSnapshotButton getButton() {
      if (button == null) button = new PerformanceSnapshotButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void doAction() {
      final PerformanceSnapshotButton panel = getButton();
      // The name is read here, before the agent work starts, and carried into the queued capture.
      final String enteredName = panel.extraPanel.getEnteredName();
      SnapshotCapturePanel.runWithAgentProgress(() -> {
         try {
            // A throw from lock reaches the outer catch, so nothing is captured and no unlock is
            // attempted.
            owner.state.timing.lock("snapshot");
            final ObjectRef<int[]> stamps = new ObjectRef<int[]>();
            try {
               if (owner.controller.isConnected()) {
                  // Stamps are taken only while connected; when they are left unset, the queued
                  // task skips updateStampsAndLoad.
                  stamps.setValue(owner.session.getModificationStamps());
                  try {
                     owner.controller.updateEventTableInfo();
                     owner.session.loadEventTables(owner.controller);

                     // Twenty single bits from 0x1 to 0x80000 make 0xFFFFF. Clearing 0x40 when the
                     // boolean property is false gives 0xFFFBF.
                     int tables = 0x0001 | 0x0002 | 0x0004 | 0x0008 | 0x0010 | 0x0020 | 0x0040 | 0x0080 | 0x0100 | 0x0200 | 0x0400 | 0x0800 | 0x1000 | 0x2000 | 0x4000 | 0x8000 | 0x10000 | 0x20000 | 0x40000 | 0x80000;
                     if (!ConfigProperties.getBoolean("yk.instance.count.on.perf.snapshot.capture", true)) tables &= ~0x0040;
                     owner.controller.updateDatabaseTables(tables, owner.session);
                  } catch (Throwable ignore) {
                  }

                  // This is reached even when the table updates fail, since that block swallows
                  // every Throwable. The status is read live from the controller.
                  long status = owner.controller.getStatus();
                  // Each kind of profiling is stopped only if it is running and its continue box
                  // is unchecked. 0x80 is the same bit used by ClearMonitorDataAction and the
                  // monitor box.
                  if (Controller.isCPUProfiling(status) && !panel.continueCpuBox.isSelected()) owner.controller.stopCpuProfiling();
                  if ((status & 0x80L) != 0 && !panel.continueMonitorBox.isSelected()) owner.controller.stopMonitorProfiling();
                  owner.controller.cacheStatuses();
               }
            } finally {
               // Queued from the finally block, so the capture and unlock are scheduled even when
               // the connected branch throws.
               EventQueue.invokeLater(new Runnable() {
                  public void run() {
                     File file;
                     try {
                        if (stamps.isSet()) owner.session.updateStampsAndLoad(stamps.requireValue());
                        // An empty entered name falls back to the controller's name format. The
                        // last argument is 16384 in attach mode and 32768 otherwise.
                        file = owner.session.captureSnapshot(StringUtils.defaultIfEmpty(
                                enteredName,
                                owner.controller.getSnapshotNameFormat()),
                                owner.controller.getSessionName(),
                                owner.controller.myPlatform,
                                owner.controller.getAgentVersion(),
                                System.currentTimeMillis(),
                                owner.controller.getPid(),
                                owner.controller.getSessionId(),
                                owner.controller.isAttachMode() ? 16384L : 32768L
                        );
                     } finally {
                        // Released after the capture whether or not it succeeded. A failed capture
                        // still propagates, skipping the message and registration.
                        owner.state.timing.unlock("snapshot");
                     }
                     // The agent is told the canonical path only while connected, and failures of
                     // that call are ignored.
                     if (owner.controller.isConnected()) {
                        try {
                           SnapshotCapturePanel.runWithAgentProgress(() -> owner.controller.message("Profiler UI", "Snapshot captured", FileUtils2.canonicalPath(file)));
                        } catch (Throwable ignore) {
                        }
                     }
                     SnapshotCapturePanel.registerSnapshot(file, owner.session.getPlatformInfo());
                  }
               });
            }
         } catch (Throwable ignore) {
         }
      });
   }

   @Override
   public JComponent getComponent() {
      PerformanceSnapshotButton button = getButton();
      button.refresh();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }
}
