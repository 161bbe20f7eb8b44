/*
 * Builds the profiler's top toolbar of snapshot, recording, clearing and control actions, and
 * gives those actions their shared helpers. The actions reach back through their owner field for
 * the controller, session and profiler panel. They run controller calls through runAndRefresh and
 * set their enabled state from hasStatusFlag. confirmAttachInstrumentation remembers, for each
 * panel, which instrumentation warnings the user has already accepted.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.SimpleAction;
import com.alvero.n.actions.Toolbar;
import com.alvero.n.binding.UiContext;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * Top panel to choose the main actions.
 */
public final class ActionsPanel extends JPanel {
   // Members
   final ProfilerPanel state;
   final SnapshotDatabase session;
   final ControllerImpl controller;
   /**
    * Holds the reasons for which the user answered "Continue Anyway". Once a reason is stored
    * here, the attach warning is skipped for it for the rest of this panel's life.
    */
   private final HashSet<String> acknowledgedWarnings = new HashSet<>();

   // Constants
   //
   private static final boolean ENABLED_BY_DEFAULT = true;

   /**
    * Constructor.
    */
   public ActionsPanel(SnapshotDatabase session, ProfilerPanel state) {
      super(new GridBagLayout());
      if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (state == null) throw new IllegalArgumentException("Parameter 2 must not be null");
      this.state = state;
      this.session = session;
      // Every action reads the controller from this field, so a null one is reported through
      // Asserts.fail before any action is built.
      controller = session.getController();
      if (controller == null) Asserts.fail();


      // Array order is toolbar order, with SEPARATOR entries between groups. The transfer item
      // exists only when ControllerUtil reports the controller as not local; otherwise a null
      // takes its place, and removeNulls drops it.
      SimpleAction[] actions = ArrayUtil.removeNulls(new SimpleAction[] {
         new PerformanceSnapshotAction(this),
         new CpuProfilingAction(this, null),
         new ClearCpuDataAction(this),
         ActionGroup.SEPARATOR,
         new StackTelemetryAction(this, null),
         ActionGroup.SEPARATOR,
         new MemorySnapshotAction(this),
         new AllocationRecordingAction(this, null),
         new ClearAllocationsAction(this),
         new MarkGenerationAction(this),
         new ForceGcAction(this),
         ActionGroup.SEPARATOR,
         new TriggersItem(this),
         ActionGroup.SEPARATOR,
         new MonitorProfilingAction(this, null),
         new ClearMonitorDataAction(this),
         ActionGroup.SEPARATOR,
         new ExceptionTelemetryAction(this, null),
         new ClearExceptionsAction(this),
         ActionGroup.SEPARATOR,
         new ClearTelemetryAction(this),
         new PauseAction(this),
         new RefreshAction(this),
         ActionGroup.SEPARATOR,
         !ControllerUtil.isLocal(controller) ? new TransferSnapshotsItem(this) : (SimpleAction)null
      });
      // A weight of 1.0 with no fill and a west anchor keeps the toolbar at its natural size on
      // the left, with spare width left empty to its right.
      add(
         new Toolbar(new ActionGroup<UiContext>(Arrays.asList(actions)), 0),
         new LayoutConstraints(0, 0, 1, 1, 1.0, 0, Anchor.WEST, Fill.NONE, new Insets(2, 0, 2, 0))
      );

      // Initialize the enabled state of every item
      for (SimpleAction action : actions) action.onBeforeAction();
   }

   void instrumentLoadedClasses(final String reason) {
      if (reason == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // The dialog shows indeterminate progress while the controller retransforms classes loaded
      // before the agent attached. The reason is spliced into the message, so "CPU tracing" gives
      // "Instrumenting classes on first CPU tracing."
      new ProgressDialog("Instrumenting Loaded Classes...", 0, handle -> {
         handle.setIndeterminate(true);
         handle.setMessage("Instrumenting classes on first " + reason + ". To avoid the pause, load the profiler agent on startup.");
         controller.retransformClassesLoadedBeforeAgentAttached();
      });
   }

   // Actions

   void runAndRefresh(final Runnable runnable) {
      if (runnable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // After the work returns, the updating flag is cleared and statuses are re-cached, so the
      // next hasStatusFlag check sees the new state. A throw from runnable skips both steps, which
      // is why most callers catch errors inside their runnable.
      SnapshotCapturePanel.runWithAgentProgress(() -> {
         runnable.run();
         state.setUpdating(false);
         controller.cacheStatuses();
      });
   }

   public final ActionItem<UiContext> performanceSnapshotAction() {
      return new PerformanceSnapshotAction(this);
   }

   public ActionItem<UiContext> memorySnapshotAction() {
      return new MemorySnapshotAction(this);
   }

   public ActionItem recordingToggleAction() {
      return new RefreshAction(this);
   }

   // Utility functions

   /**
    * Display a warning if needed.
    * Warns about bytecode instrumentation in attach mode on a HotSpot client JVM; returns whether to proceed.
    */
   final boolean confirmAttachInstrumentation(final String reason) {
      if (reason == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // No dialog is shown, and true is returned, in three cases: the reason was already accepted,
      // the controller is not in attach mode, or the VM name is missing or lacks either "HotSpot"
      // or "Client". For example, "Java HotSpot(TM) 64-Bit Server VM" proceeds, while "Java
      // HotSpot(TM) Client VM" sees the warning.
      if (acknowledgedWarnings.contains(reason)) return true;
      if (!controller.isAttachMode()) return true;
      final String vmName = session.getStringProperty("java.vm.name");
      if (vmName == null || !vmName.contains("HotSpot") || !vmName.contains("Client")) return true;
      FormPanel2 panel = new FormPanel2();
      panel.addLabel("Warning: bytecode instrumentation for " + reason + " can result in a HotSpot client JVM crash in ");
      panel.addRow(HelpAction.createHelpAction(HelpTopics.attachAgent, null, "attach mode"));
      panel.addLabel("due to ");
      panel.addRow(new Hyperlink("a JVM bug 6776659", null, "Open the bug description in browser",
         event -> DesktopUtils.openUrl("http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6776659")));
      panel.addDefaultVerticalSpace();
      panel.addLabelRow("It is recommended that you cancel the operation, and consider one of the following solutions:");
      // The sampling alternative is listed only for the exact reason "CPU tracing".
      if ("CPU tracing".equals(reason)) {
         panel.addDefaultVerticalSpace();
         panel.addLabelRow("  - Use CPU sampling instead of CPU tracing, as it does not require dynamic bytecode instrumentation");
      }
      panel.addDefaultVerticalSpace();
      panel.addLabel("  - ");
      panel.addComponent(HelpAction.createHelpAction(HelpTopics.registerProbes, null, "Start the application with the profiler agent"));
      panel.addLabelRow(" instead of using the attach mode");
      panel.addDefaultVerticalSpace();
      panel.addLabelRow("  - Start the application with JVM option '-server', as the problem is with the client JVM only");
      // Only index 1, "Continue Anyway", allows the operation and records the reason. Any other
      // result returns false, so the warning appears again next time.
      boolean allow = Dialogs.showComponentDialogWithDefaults(panel, "Warning - AlveRo Java Profiler 2019.1-b117", new String[] {"Cancel Operation (Recommended)", "Continue Anyway"}, 0, Dialogs.warningIcon(), null, true, null) == 1;
      if (allow) acknowledgedWarnings.add(reason);
      return allow;
   }

   boolean hasStatusFlag(long flag) {
      // Returns true when status shares any bit with flag, not all of them. For example, flag 4108
      // (0x100C) with status 0x8 gives 0x8, so the result is true.
      return (currentStatus() & flag) != 0;
   }

   final long currentStatus() {
      // Returns zero while disconnected, so every hasStatusFlag check fails until a connection
      // exists.
      if (!controller.isConnected()) return 0;
      return controller.getStatusCached();
   }
}
