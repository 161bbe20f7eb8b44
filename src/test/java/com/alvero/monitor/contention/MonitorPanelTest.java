/*
 * Builds a snapshot database through the inherited RowStream writers: two threads, the monitor
 * profiling duration split into two property halves, one frame and one monitor record. The test
 * then exports the Monitor Usage panel's table as text on the EDT and checks the waiter's time and
 * count, each with its share.
 */
package com.alvero.monitor.contention;

import com.alvero.actions.ExportAction;
import com.alvero.deadlock.MonitorUsagePanel;
import com.alvero.export.ExportFormat;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.RowStream;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Monitor Usage tab on monitor records the test makes, written out as text. */
class MonitorPanelTest extends RowStream {
  @BeforeAll
  static void startWorkspace() throws Exception {
    if (!Workspace.isCreated()) {
      new Workspace(false).initAll();
    }
  }

  /**
   * Thread "waiter" waits in run() for a demo.Lock held by thread "owner": 3 times, 5 ms in all, in
   * 10 ms of monitor profiling.
   */
  private SnapshotDatabase knownContention() {
    // Index 0 is null: 7 is "waiter", 8 "owner", 9 the demo.Lock class name, and 10 and 11 the two
    // property keys.
    String[] strings = {null, "run", "demo.Worker", "demo", "()", "void", "Worker.java", "waiter", "owner", "demo.Lock",
        "yjp.monitor.profiling.duration.ns.low", "yjp.monitor.profiling.duration.ns.high"};
    strings(strings);
    // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
    table(SnapshotDatabase.T_THREAD, 2);
    for (int t = 1; t <= 2; t++) {
      row(t);
      // Thread t is named by string 6+t and has id t, so thread 1 is "waiter" and thread 2 is
      // "owner".
      writeInt(6 + t); writeInt(0); writeInt(1); writeInt(t); writeLong(0); writeInt(0); writeLong(0); writeLong(0);
    }
    // key, value: the profiling duration in ns as its low and high halves
    table(SnapshotDatabase.T_PROPERTIES, 2);
    row(0);
    // The low half is 10,000,000 ns and the high half is 0, so 10 ms were profiled; that is the
    // whole against which the 50% is taken.
    writeInt(10); writeInt(10_000_000);
    row(1);
    writeInt(11); writeInt(0);
    runInFrameOne();
    // waiter thread, frame, owner thread, class name, time in ns, count
    table(SnapshotDatabase.T_MONITOR, 1);
    row(1);
    // Waiter 1, owner 2 and class 9 (demo.Lock): 5 of the 10 ms gives 50%, and the single record
    // holds all 3 waits, hence 100%.
    writeInt(1); writeInt(1); writeInt(2); writeInt(9); writeLong(5_000_000L); writeLong(3);
    return feed(new SnapshotDatabase());
  }

  @Test
  void showsEachWaitersTimeAndCount(@TempDir File dir) throws Exception {
    SnapshotDatabase db = knownContention();
    File file = new File(dir, "monitors.txt");
    // The panel is created and exported on the EDT; checked exceptions are wrapped because a
    // Runnable cannot throw them.
    SwingUtilities.invokeAndWait(() -> {
      try {
        MonitorUsagePanel panel = new MonitorUsagePanel(db);
        TabbedPane.updateTabs(panel);
        SwingUtils.forEachOfType(panel, MonitorPanel.class, monitors -> {
          try {
            ExportAction.exportComponent(monitors.getContext(), ExportFormat.TXT, file);
          } catch (java.io.IOException e) {
            throw new RuntimeException(e);
          }
        });
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The waiter's row: 5 of the 10 ms profiled, all 3 waits.
    assertTrue(text.contains("|  +---Blocked thread waiter  |    5   50%  |  3  100%  |"), text);
  }
}
