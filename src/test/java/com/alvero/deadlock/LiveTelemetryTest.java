/*
 * Starts a StandInAgentJvm in a named scenario, connects a ControllerImpl to its port on the
 * loopback address, and polls the JVM's data into a SnapshotDatabase until a condition holds or 20
 * s pass. The tests then read the data through the screens' own code: thread states and a thread
 * dump for a deadlock, monitors, exceptions, instance counts and probe calls, a CPU call tree, and
 * a CPU estimate over a selected range. Helpers share the polling, the latest telemetry record,
 * and a headless export of every tree table of a panel.
 */
package com.alvero.deadlock;

import com.alvero.actions.CpuView;
import com.alvero.actions.ExportAction;
import com.alvero.api.ControllerImpl;
import com.alvero.api.StandInAgentJvm;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.deobfuscator.Target2;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportList;
import com.alvero.n.calltree2.CpuUsagePanel;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.MonitorRecord;
import com.alvero.snapshot.PoolInfo;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TargetRef;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.CountedSource;
import com.alvero.util.ObjectRef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The live data of a JVM running the stand-in agent, fed into a session's database as ProfilerPanel
 * does (table update, then load), and read by the telemetry screens' own code.
 */
class LiveTelemetryTest {
  /**
   * Polls every 500 ms for up to 20 s. Each round takes the modification stamps before pulling the
   * tables and event tables, then hands those stamps to updateStampsAndLoad. The database is
   * returned even if the condition never held, so the assertions that follow report the failure.
   */
  private static SnapshotDatabase update(ControllerImpl controller, SnapshotDatabase database, BooleanSupplier until) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(500)) {
      int[] stamps = database.getModificationStamps();
      controller.updateDatabaseTables(0xFFFFF, database);
      database.loadEventTables(controller);
      database.updateStampsAndLoad(stamps);
      if (until.getAsBoolean()) break;
    }
    return database;
  }

  private static SampleBlock latest(SnapshotDatabase database) {
    SampleBlock result = null;
    // Walks the iterator to its end, so the result is the last record, or null when there is none.
    for (BlockIterator records = database.getTelemetryIterator(); records.isActive(); ) result = records.next();
    return result;
  }

  /** The threads named first and second that the latest telemetry record shows blocked in Idle.lock. */
  private static int blockedInLock(SnapshotDatabase database) {
    int blocked = 0;
    SampleBlock latest = latest(database);
    // A missing record gives no nodes and so a count of 0. Each node's methodId is read as a
    // thread id, count as state flags, and parentId as the method the thread is in.
    for (CallNode node : latest == null ? new CallNode[0] : latest.nodes) {
      String name = database.getThreadName(node.methodId);
      if ((name.equals("first") || name.equals("second")) && ThreadState.fromStateFlags(node.count) == ThreadState.BLOCKED &&
          "lock".equals(database.getMethodOrNull(node.parentId).getName())) {
        blocked++;
      }
    }
    return blocked;
  }

  @Test
  void deadlockOfTheProfiledJvmShowsInThreadStatesAndDeadlocksData() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "deadlock")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
      // Both the deadlock count and the two blocked threads must be present before asserting,
      // since they can arrive in different rounds.
      update(controller, database, () -> database.getCallCount(5) != 0 && blockedInLock(database) == 2);
      // the deadlock check's count, and the thread states with their stacks
      assertEquals(2, database.getCallCount(5));
      assertEquals(2, blockedInLock(database));
      // the summary's JVM facts
      assertTrue(database.getStringProperty("yjp.command.line").startsWith("Idle deadlock"));
      assertNotNull(database.getStringProperty("java.vm.name"));
      // the Memory tab's pools and collectors: Metaspace with its used size, the collectors by name
      HashMap<PoolInfo, Color> pools = new HashMap<>();
      NonHeapMemoryPanel.registerPools(database, pools);
      // At least one pool named Metaspace must have a value above zero at database.getDepth().
      assertTrue(pools.keySet().stream().anyMatch(pool -> pool.getName().equals("Metaspace") && database.getTelemetryValue(database.getDepth(), pool.getCount()) > 0), pools.toString());
      assertNotNull(GcCollectorsView.describeCollector(database, 1));

      ObjectRef<ThreadInfoRes[]> threads = new ObjectRef<>();
      // The dump fills the ObjectRef, and requireValue reads it.
      controller.getJvmThreadDump(threads);
      ArrayList<ThreadInfoRes[]> deadlocks = DeadlockDetector.findDeadlocks(threads.requireValue());
      // first and second form the one cycle of two threads.
      assertEquals(1, deadlocks.size());
      assertEquals(2, deadlocks.get(0).length);
    }
  }

  /** Whether a monitor record has thread first or second waiting. */
  private static boolean waitedForA(SnapshotDatabase database) {
    for (CountedSource<MonitorRecord> row : database.monitors) {
      // The waiting thread's name must be exactly first or second.
      if (database.getThreadName(row.take().waiterThread).matches("first|second")) return true;
    }
    return false;
  }

  /** The text of every tree table of the panel, as exported, after its tabs are made. */
  private static String export(Supplier<JComponent> panel, File dir) throws Exception {
    // A one-element array lets the lambda hand out the panel it makes.
    JComponent[] made = new JComponent[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        // the charts take their fonts from the look and feel, which the UI installs at start
        UIManager.setLookAndFeel(LookAndFeel2.getCurrent().getLookAndFeelClassName());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // The panel is made and its tabs filled on the event thread.
      TabbedPane.updateTabs(made[0] = panel.get());
    });
    StringBuilder text = new StringBuilder();
    // the tables are refilled in a later event
    SwingUtilities.invokeAndWait(() -> SwingUtils.forEachOfType(made[0], TreeTable.class, table -> {
      try {
        // Each table goes to its own temporary file, and all the texts are appended in turn.
        File file = File.createTempFile("table", ".txt", dir);
        ExportAction.exportComponent(table, ExportFormat.TXT, file);
        text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }));
    return text.toString();
  }

  @Test
  void monitorsExceptionsInstancesAndJavaEeCallsOfTheProfiledJvmShowInTheirTabs(@TempDir File dir) throws Exception {
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "work")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      // Monitor and CPU profiling start before polling, so the monitor records and probe calls the
      // waits expect get recorded.
      controller.startMonitorProfiling();
      controller.startCpuProfiling(4L, null);
      SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
      // Waits until first or second appears as a monitor waiter, at least one exception is there,
      // and Java EE records exist.
      update(controller, database, () -> waitedForA(database) && database.exceptions.iterator().hasNext() && !database.jeeRecords.isEmpty());

      String monitors = export(() -> new MonitorUsagePanel(database), dir);
      // A leading 1 to 9 after the pipe means a count of at least one.
      assertTrue(monitors.matches("(?s).*Blocked thread (first|second) +\\| +[1-9].*"), monitors);
      String exceptions = export(() -> new ExceptionsPanel(database), dir);
      assertTrue(exceptions.matches("(?s).*java\\.lang\\.NumberFormatException +\\| +[1-9].*"), exceptions);
      assertTrue(exceptions.contains("java.lang.NumberFormatException.forInputString()") && exceptions.contains("Idle.work()"), exceptions);
      String instances = export(() -> MemoryPanel.createInstanceStats(database), dir);
      // the histogram counts all objects: the tables SQL and Statement, which only their Query
      // child named, are there until a collection
      assertTrue(instances.matches("(?s).*Idle\\$Call +\\| +[3-5] .*"), instances);
      // the calls of the probe tables recorded while CPU profiling is on
      ArrayList<String> calls = new ArrayList<>();
      // add always returns true here, so allMatch visits every ref of every bucket and collects
      // all the names.
      database.jeeRecords.forEachBucket((key, refs) -> refs.stream().allMatch(ref -> calls.add(ref.name)));
      assertTrue(calls.containsAll(Arrays.asList("/orders", "jdbc/orders", "SELECT 1")), calls.toString());

      // cleared with the telemetry off, the exceptions stay empty
      controller.disableExceptionTelemetry();
      controller.clearExceptions();
      // Polls until the cleared exception list arrives.
      update(controller, database, () -> !database.exceptions.iterator().hasNext());
      assertFalse(database.exceptions.iterator().hasNext());
    }
  }

  @Test
  void cpuSamplingOfABusyMethodShowsItInTheCallTree(@TempDir File dir) throws Exception {
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "busy")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      controller.startCpuProfiling(4L, null);
      SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
      // Gives the busy method a second of sampling before the first poll.
      Thread.sleep(1000);
      // More than two thread frame entries are needed before the call tree is worth computing.
      update(controller, database, () -> database.threadFrameIndex.size() > 2);
      // Times are computed before CpuView reads the config.
      database.setConfig(new MethodTimeCalculator(database));
      database.getConfig().compute(null, null);

      ExportList items = new ExportList();
      CpuView.addCpuTabs(database.getConfig(), items);
      File file = new File(dir, "tree.txt");
      for (TreeTable table : items.getItems()) {
        // Only the all-threads call tree is written; if none matches, the file is never written
        // and the read below fails.
        if (table.getValueFormatter().safeName().equals("Call-tree--all-threads-together")) ExportAction.exportComponent(table, ExportFormat.TXT, file);
      }
      String tree = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      assertTrue(tree.contains("Idle.main()") && tree.contains("Idle.busy()"), tree);
    }
  }

  @Test
  void cpuEstimateOfASelectedRangeCreditsTheBusyThread(@TempDir File dir) throws Exception {
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "busy")) {
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
      SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
      // Waits for a record later than 3000 ms, which latest re-reads on each check.
      update(controller, database, () -> latest(database) != null && latest(database).getTime() > 3000);
      // the range that a drag over the telemetry charts selects: all records so far
      SelectionModel selection = new SelectionModel();
      File file = new File(dir, "estimate.txt");
      SwingUtilities.invokeAndWait(() -> {
        CpuUsagePanel panel = CpuUsagePanel.createForPlotter(database, selection);
        // The interval is set after the panel is made and runs from 0 to the latest record's time.
        selection.setInterval(new TimeInterval(0, latest(database).getTime()), false);
        SwingUtils.forEachOfType(panel, TreeTable.class, table -> {
          try {
            // Every tree table is written to the same file, so the text read below is the last
            // table's.
            ExportAction.exportComponent(table, ExportFormat.TXT, file);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        });
      });
      String estimate = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      // the busy main thread is credited CPU time
      assertTrue(estimate.matches("(?s).*Idle\\.main\\(\\) +\\| +[1-9].*"), estimate);
    }
  }
}
