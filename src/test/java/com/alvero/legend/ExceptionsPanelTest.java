/*
 * Builds a snapshot database through the inherited RowStream writers: a string table, one thread,
 * one frame and two exception records, fed into a new SnapshotDatabase. The test creates the
 * deadlock package's ExceptionsPanel on the EDT and exports this package's ExceptionsPanel table
 * and the back-trace tree table as text. It then checks each class's count and percentage, and the
 * throw site shown for the selected class.
 */
package com.alvero.legend;

import com.alvero.actions.ExportAction;
import com.alvero.export.ExportFormat;
import com.alvero.settings.Workspace;
import com.alvero.treetable.TreeTable;
import com.alvero.snapshot.RowStream;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Exceptions tab on exception records the test makes, written out as text. */
class ExceptionsPanelTest extends RowStream {
  @BeforeAll
  static void startWorkspace() throws Exception {
    // The shared headless workspace is created only when no earlier test class has created one.
    if (!Workspace.isCreated()) {
      new Workspace(false).initAll();
    }
  }

  /** run() of thread "worker" throws and catches 7 NumberFormatExceptions and 2 IOExceptions. */
  private SnapshotDatabase knownExceptions() {
    // Index 0 is null, so string references start at 1: 7 is "worker", 8 the NumberFormatException
    // class name and 9 the IOException one.
    String[] strings = {null, "run", "demo.Worker", "demo", "()", "void", "Worker.java", "worker",
        "java.lang.NumberFormatException", "java.io.IOException"};
    strings(strings);
    // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
    table(SnapshotDatabase.T_THREAD, 1);
    row(1);
    // The first value, 7, makes the thread's name "worker"; the fourth makes its id 1, which the
    // exception rows refer to.
    writeInt(7); writeInt(0); writeInt(1); writeInt(1); writeLong(0); writeInt(0); writeLong(0); writeLong(0);
    runInFrameOne();
    // thread, throw frame, catch frame, class name, count
    table(SnapshotDatabase.T_EXCEPTION, 2);
    row(1);
    // Frame 1 serves as both throw and catch frame. With 7 and 2 of 9 exceptions, the shares are
    // 7/9 ≈ 78% and 2/9 ≈ 22%.
    writeInt(1); writeInt(1); writeInt(1); writeInt(8); writeLong(7);
    row(2);
    writeInt(1); writeInt(1); writeInt(1); writeInt(9); writeLong(2);
    return feed(new SnapshotDatabase());
  }

  private static void export(java.awt.Component table, File file) {
    try {
      ExportAction.exportComponent(table, ExportFormat.TXT, file);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Test
  void countsEachExceptionClassAndShowsWhereTheSelectedOneWasThrown(@TempDir File dir) throws Exception {
    SnapshotDatabase db = knownExceptions();
    File file = new File(dir, "exceptions.txt");
    // The one-element array lets the lambda run on the EDT hand the created panel back to the test
    // thread.
    com.alvero.deadlock.ExceptionsPanel[] tab = new com.alvero.deadlock.ExceptionsPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      tab[0] = new com.alvero.deadlock.ExceptionsPanel(db);
      TabbedPane.updateTabs(tab[0]);
    });
    File traces = new File(dir, "traces.txt");
    // The table is refilled, and its first row selected, in a later event.
    SwingUtilities.invokeAndWait(() -> {
      // Here ExceptionsPanel is this package's class, found inside the deadlock package's
      // ExceptionsPanel created above, and its context component is what is exported.
      SwingUtils.forEachOfType(tab[0], ExceptionsPanel.class, exceptions -> export(exceptions.getContext(), file));
      SwingUtils.forEachOfType(tab[0], BackTraceTable.class,
          view -> SwingUtils.forEachOfType(view, TreeTable.class, table -> export(table, traces)));
    });
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    String backTraces = new String(Files.readAllBytes(traces.toPath()), StandardCharsets.UTF_8);
    assertTrue(text.contains("|  +---java.lang.NumberFormatException  |  7   78%  |"), text);
    assertTrue(text.contains("|  +---java.io.IOException              |  2   22%  |"), text);
    // The first class is selected: where it was thrown.
    assertTrue(backTraces.contains("|  demo.Worker.run()  |  7      |"), backTraces);
  }
}
