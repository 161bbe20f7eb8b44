/*
 * Live profiling view for one connected application. The constructor first calls EdtCheck.check.
 * It then builds an empty SnapshotDatabase bound to the controller, lays out an action bar, a
 * status row and a fixed set of tabs, and starts a TelemetryUpdater thread. That thread repeatedly
 * calls updateData through controller.runBatch. updateData refreshes the controller's tables into
 * the database and hands a ProfilerUpdateCallback to SwingUtils.runAsync, which repaints the tabs
 * and raises notifications. setUpdating wakes the thread early, and removeNotify asks it to stop.
 * notifySnapshot shows the snapshot notice whose links SnapshotActions handles.
 */
package com.alvero.ui;

import com.alvero.actions.CpuView;
import com.alvero.actions.HelpAction;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.j.sftp.SshConnection;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TargetRef;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.deobfuscator.Target2;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.calltree2.EventsPanel;
import com.alvero.n.calltree2.TableScope;
import com.alvero.counters.ui.PerformanceChartsPanel;
import com.alvero.deadlock.DeadlockPanel;
import com.alvero.deadlock.ExceptionsPanel;
import com.alvero.deadlock.MemoryPanel;
import com.alvero.deadlock.MonitorUsagePanel;
import com.alvero.deadlock.RepaintScheduler;
import com.alvero.deadlock.SummaryPanel;
import com.alvero.deadlock.ThreadsPanel;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.util.AttachMarker;
import com.alvero.util.DebugLock;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ProfilerPanel extends JPanel
{
  // notifications marked with this key are dismissed before a new snapshot notification is shown
  private static final Object LOCK = new Object();

  final ControllerImpl controller;
  /**
   * Left and right cells of the status row. messagePanel holds the connection description and
   * warningPanel the attach-mode warning; TelemetryUpdater clears and rewrites both on disconnect.
   */
  final FormPanel2 messagePanel;
  final FormPanel2 warningPanel;

  private final TabPane tabs;
  /**
   * Background thread started at the end of the constructor. setUpdating notifies on its monitor,
   * and removeNotify asks it to stop.
   */
  private final TelemetryUpdater updater;

  /**
   * Database shared by every tab and by the update cycle; it starts with an empty target and a
   * MethodTimeCalculator config.
   */
  final SnapshotDatabase dataModel;
  /**
   * Owner of this panel; on disconnect TelemetryUpdater calls select on it with this panel.
   */
  final TabsPanel model;

  final SelectorPanel cpuTab;
  final HeapObjectsPanel memoryTab;

  /**
   * While true, the updater skips its timed passes and updates only after setUpdating(true) has
   * set updating.
   */
  public volatile boolean pending;

  /**
   * Set by setUpdating to request an immediate pass. The updater clears it just before each
   * update, so one request yields one extra cycle.
   */
  volatile boolean updating;
  /**
   * Set before the updater starts and cleared on its first pass, so only that pass calls
   * updateData with full true.
   */
  volatile boolean firstUpdate;

  /**
   * ProfilerUpdateCallback sets these on first use, so later cycles skip the internal-error notice
   * and the 32-bit heap check.
   */
  boolean internalErrorShown;
  boolean jvmWarningShown;
  
  /**
   * TelemetryUpdater holds this under the name update for the duration of each update attempt.
   */
  public final DebugLock timing = new DebugLock();

  public ProfilerPanel(final ControllerImpl controller, TabsPanel model)
  {
    super(new GridBagLayout());
    if (controller == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (model == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.model = model;

    EdtCheck.check();

    this.controller = controller;

    // The database reads from the controller and starts with an empty target; its config is a
    // MethodTimeCalculator over the same database.
    final SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
    database.setConfig(new MethodTimeCalculator(database));
    dataModel = database;

    // One ActionsPanel is shared: each provider handed to the tabs below returns one of its
    // actions.
    final ActionsPanel actionsPanel = new ActionsPanel(database, this);

    // Row 0 of the grid holds the action bar, row 1 the status row and row 2 the tabs, the only
    // row with vertical weight.
    add(actionsPanel, new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(3, 5, 0, 5)));

    messagePanel = new FormPanel2();

    warningPanel = new FormPanel2();

    // Three columns: the message at the left, a stretching gap, and the warning at the right.
    FormBuilder messageBuilder = new FormBuilder(3);

    messageBuilder.addFixed(messagePanel);
    messageBuilder.addStretchCell();
    messageBuilder.addFixed(warningPanel);

    add(messageBuilder.createPanel(), new LayoutConstraints(0, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 12, 3, 10)));

    // Builds the status text. For example, a local session named app with no remote host gives:
    // Local application "app" (PID p) is being profiled at port n. " (SSH tunnel)" is appended
    // when a proxy is set.
    StringBuilder tip = new StringBuilder(200);

    String sessionName = this.controller.getSessionName();
    boolean local = ControllerUtil.isLocal(this.controller);

    if (local) tip.append("Local application ");
    else tip.append("Remote application ");

    tip.append('\"');

    tip.append(sessionName);
    tip.append("\" (PID ");
    tip.append(ControllerUtil.getPresentablePidString(this.controller.getPid()));
    tip.append(") is being profiled");

    // Remote sessions, and local sessions that have a remote host and port, show the actual host
    // and port; a local session without one shows just the port.
    if (!local)
    {
      tip.append(" at ");

      tip.append(this.controller.getActualHostAndPort());
    }
	  else if (controller.myRemoteHostAndPort == null)
	  {
		  tip.append(" at port ");
		  tip.append(this.controller.getPort());
	  }
    else
    {
      tip.append(" at ");
      tip.append(this.controller.getActualHostAndPort());
    }

    if (this.controller.myProxy != null) tip.append(" (SSH tunnel)");

    messagePanel.addLabel(tip.toString());

    // In attach mode the message gets a closing period, and the warning cell gets an icon and a
    // help link about attach mode.
    if (this.controller.isAttachMode())
    {
      messagePanel.addLabel(".");

      warningPanel.addIcon(IconCache.loadIcon("/warning-yellow-20.png"));
      warningPanel.addHorizontalSpace(5);
      warningPanel.addLabel("Some profiling capabilities are not available in ");
      warningPanel.add4(HelpAction.createHelpAction(HelpTopics.attachAgent, null, "attach mode"));
    }

    tabs = new MainTabbedPane(this);

    add(tabs, new LayoutConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    // The CPU and Memory views are kept in fields; the other tabs are created inline and are
    // reached through the tab pane.
    this.cpuTab = CpuView.buildTree(database, -1, null, new CpuProvider(this, actionsPanel));

    tabs.addTab("CPU", CpuView.ICON, this.cpuTab);
    tabs.addTab("Threads", ThreadsPanel.ICON, new ThreadsPanel(this.dataModel));

    tabs.addTab("Deadlocks", DeadlockPanel.ICON, new DeadlockPanel(this.dataModel, new DeadlockProvider(this, actionsPanel)));
    this.memoryTab = HeapObjectsPanel.newAllocationsView(this.dataModel, new MemoryProvider(this, actionsPanel), new MonitorProvider(this, actionsPanel));
    tabs.addTab("Memory", MemoryPanel.ICON, memoryTab);
    tabs.addTab("Monitor Usage", MonitorUsagePanel.ICON, new MonitorUsagePanel(database));
    tabs.addTab("Exceptions", ExceptionsPanel.ICON, new ExceptionsPanel(database));
    tabs.addTab("Performance Charts", PerformanceChartsPanel.ICON, new PerformanceChartsPanel(this.dataModel));
    tabs.addTab("Events", EventsPanel.EVENTS_ICON, new EventsPanel(this.dataModel, null, null, TableScope.DEFAULT, new EventsProvider(this, actionsPanel)));
    tabs.addTab("Summary", SummaryPanel.ICON, new SummaryPanel(database));

    // Set before the updater starts, so its first pass performs a full update.
    this.firstUpdate = true;

    updater = new TelemetryUpdater(this);

    updater.start();

    ContextRegistry.addHints(this,
        new HelpHint(HelpTopics.connect, "Connecting to profiled applications"),
        new HelpHint(HelpTopics.performanceProblems, "Solution of performance problems"));
  }

  /**
   * Walks every component under the given root with SwingUtils.forEachComponent and concatenates
   * the RepaintScheduler lists attached to them. Components without a list add nothing, so a root
   * with none yields an empty list. A null root throws IllegalArgumentException.
   */
  public static ArrayList<RepaintScheduler> collectTabs(JComponent tabs)
  {
    if (tabs == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final ArrayList<RepaintScheduler> collector = new ArrayList<RepaintScheduler>();

    SwingUtils.forEachComponent(tabs, component ->
    {
      ArrayList<RepaintScheduler> tabsList = RepaintScheduler.listFor(component);

      if (tabsList != null)
      {
        for (RepaintScheduler t : tabsList) collector.add(t);
      }
    });

    return collector;
  }

  /**
   * The getters in this class throw IllegalStateException instead of returning null.
   */
  public final TabsPanel getModel()
  {
    TabsPanel result = this.model;

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  public TabPane getTabs()
  {
    TabPane result = this.tabs;

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  public ControllerImpl getController()
  {
    ControllerImpl result = this.controller;

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  /**
   * The updater is only flagged here and exits at its next check. With an SSH proxy, the
   * forwarding for the controller's port is removed before the superclass detaches the panel.
   */
  @Override
  public void removeNotify()
  {
    updater.requestStop();

    SshConnection proxy = (SshConnection)controller.myProxy;

    if (proxy != null) proxy.removePortForwarding(controller.getPort());

    super.removeNotify();
  }

  public SnapshotDatabase getDataModel()
  {
    SnapshotDatabase result = this.dataModel;

    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  /**
   * Shows one notification per captured snapshot and replaces any earlier one carrying LOCK.
   * Locally, the snapshot's directory is registered with SnapshotManager and an open link is
   * offered. Remotely, the message names the host and offers uncompressed and compressed transfer
   * links. The link names open, transfer and transfer_compressed match the actions SnapshotActions
   * accepts.
   */
  void notifySnapshot(final String snapshotFile)
  {
    if (snapshotFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final NotificationManager manager = NotificationManager.getInstance();

    for (NotificationModel oldModel : manager.getModels())
    {
      if (oldModel.getProperty(LOCK) == LOCK)
      {
        manager.dismiss(oldModel);
      }
    }

    final NotificationModel model = new NotificationModel(NotificationKind.INFO);
    // Marking the new notification lets the next call find and dismiss it.
    model.putProperty(LOCK, LOCK);

    if (ControllerUtil.isLocal(controller))
    {
      SnapshotManager.getInstance().addDirectoryOf(new File(snapshotFile));

      model.setMessage("Snapshot <code>" + snapshotFile + "</code>\n<b>was captured automatically on event</b>. <a href='action://open'>Open the captured snapshot</a>.");
    }
    else
    {
      model.setMessage("Snapshot <code>" + snapshotFile + "</code>\n" +
                       "was captured automatically on event in file system of host <code>" + controller.getActualHost() + "</code>.\n" +
                       "\n" +
                       "<a href='action://transfer'>Transfer the snapshot</a> to local machine using <b>uncompressed</b> stream.\n" +
                       "This option is recommended for high-speed networks.\n" +
                       "\n" +
                       "<a href='action://transfer_compressed'>Transfer <b>compressed</b> snapshot</a> to local machine. Use if network bandwidth is limited\n" +
                       "and remote machine has enough CPU power.");
    }

    model.addLinkListener(new SnapshotActions(this, manager, model, snapshotFile));

    manager.show(model);
  }

  /**
   * Notifying on the updater's monitor wakes a pause in progress, so the request takes effect at
   * once rather than after up to 3000 ms.
   */
  public void setUpdating(boolean updating)
  {
    this.updating = updating;

    synchronized (updater)
    {
      updater.notify();
    }
  }

  /**
   * A restarted controller counts as gone, and a remote process is never judged gone here.
   * Locally, the process is gone when the markers from AttachMarker.findAll(1) hold no entry with
   * the controller's PID; an empty array counts as gone and a null result as still running.
   */
  final boolean isProcessGone()
  {
    if (controller.myRestarted) return true;
    if (!ControllerUtil.isLocal(controller)) return false;

    AttachMarker[] markers = AttachMarker.findAll(1);

    if (markers == null) return false;

    for (AttachMarker marker : markers)
    {
      if (marker.pid == controller.getPid()) return false;
    }

    return true;
  }

  /**
   * One update step, invoked by TelemetryUpdater through controller.runBatch. The stamps are taken
   * before the tables are refreshed and passed on to the callback, which hands them to
   * updateStampsAndLoad and reads call samples from stamps[9].
   */
  final void updateData(final boolean full)
  {
    final int[] stamps = new int[20];

    dataModel.fillModificationStamps(stamps);

    final ArrayList<RepaintScheduler> tabs = collectTabs(this);

    // The table mask is the OR of each tab's priority and a fixed set. For example, tabs reporting
    // 0x400 give 0x5b387 | 0x400 = 0x5b787, and adding bit 8 makes 0x5b78f.
    int priority = 0;

    for (RepaintScheduler tab : tabs) priority |= tab.getPriority();

    // tables requested on every update
    priority |= 0x5b387;

    if ((priority & 0x20) != 0 || (priority & 0x400) != 0) priority |= 8;
    // The fixed set lacks 0x40, so that bit is present only if a tab asked for it, and it is kept
    // only on a full update.
    if (!full) priority = priority & ~0x40;

    controller.updateDatabaseTables(priority, dataModel);

    controller.cacheStatuses();

    dataModel.loadEventTables(controller);

    SwingUtils.runAsync(new ProfilerUpdateCallback(this, stamps, tabs, full));
  }
}
