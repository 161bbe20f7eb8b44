/*
 * Builds SnapshotDatabase telemetry by hand, one SampleBlock per row, and opens ThreadStatePanel
 * on it on the event thread. The tests check, through the panel's session, its content and each
 * thread's ThreadStateTrack, how consecutive blocks with the same state merge into one sample
 * span. They also check how CPU use is derived from the difference between samples, and how
 * sorting and name filtering reorder and hide rows. The last test checks that a mouse press on a
 * thread's states selects that thread and the record at that time.
 */
package com.alvero.ui.timeline;

import com.alvero.deadlock.ThreadState;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The Threads tab on telemetry the test makes: each block lists thread states (thread id, stack,
 * state flags, CPU time since the thread's start) at a known time.
 */
class ThreadStatePanelTest {
  /**
   * These are the state flags passed as CallNode's third argument, and the first test asserts that
   * ThreadState.fromStateFlags maps 4 to RUNNABLE and 0x80 to WAITING.
   */
  private static final int RUNNABLE = 4;
  private static final int WAITING = 0x80;

  /** The screen's action groups come from the workspace's action registry, as in the program. */
  @BeforeAll
  static void startWorkspace() throws Exception {
    if (!Workspace.isCreated()) {
      new Workspace(false).initAll();
    }
  }

  private static void addBlock(SnapshotDatabase db, int row, int timeMs, CallNode... states) {
    // The block holds one node for each state passed in, and its third argument is true here but
    // false in addDisabledBlock, which adds a block with no states.
    SampleBlock block = new SampleBlock(0, states.length, true);
    System.arraycopy(states, 0, block.nodes, 0, states.length);
    // counters[11] gets timeMs / 100, so 1000 ms is stored as 10, and any remainder below 100 ms
    // is lost to integer division.
    block.counters[11] = timeMs / 100;
    block.value = row + 1;
    db.telemetry.moveTo(row);
    db.telemetry.add(block);
  }

  private static void addDisabledBlock(SnapshotDatabase db, int row, int timeMs) {
    SampleBlock block = new SampleBlock(0, 0, false);
    block.counters[11] = timeMs / 100;
    block.value = row + 1;
    db.telemetry.moveTo(row);
    db.telemetry.add(block);
  }

  private static StateRow row(ThreadStatePanel panel, int threadId) {
    // Rows are found by thread id across all of the session's nodes, and a missing thread fails
    // the test with its id in the message.
    for (StateRow row : panel.session.getNodes()) {
      if (row.timing.thread.id == threadId) {
        return row;
      }
    }
    throw new AssertionError("no row for thread " + threadId);
  }

  /** Thread 7 runs, then waits; thread 9 runs only. */
  private static SnapshotDatabase twoThreads() {
    SnapshotDatabase db = new SnapshotDatabase();
    // CPU times are cumulative nanoseconds: thread 7 has 300, 800 and 800 ms and thread 9 has 100,
    // 300 and 1200 ms, at 1, 2 and 3 seconds.
    addBlock(db, 0, 1000, new CallNode(7, 0, RUNNABLE, 300_000_000L), new CallNode(9, 0, RUNNABLE, 100_000_000L));
    addBlock(db, 1, 2000, new CallNode(7, 0, RUNNABLE, 800_000_000L), new CallNode(9, 0, RUNNABLE, 300_000_000L));
    // Thread 7 turns WAITING in the last block with no further CPU time, so its track gains a
    // second span, while thread 9 stays RUNNABLE and keeps a single span.
    addBlock(db, 2, 3000, new CallNode(7, 0, WAITING, 800_000_000L), new CallNode(9, 0, RUNNABLE, 1_200_000_000L));
    return db;
  }

  private static ThreadStateView statesOf(Component component) {
    if (component instanceof ThreadStateView) {
      return (ThreadStateView) component;
    }
    // This is a depth-first search, and a component that is not a Container adds no children to
    // it.
    for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
      ThreadStateView found = statesOf(child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Swing components of the program must be made and used on the event dispatch thread. */
  private static void onEdt(Runnable body) throws Exception {
    Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        body.run();
      } catch (Throwable t) {
        failure[0] = t;
      }
    });
    if (failure[0] instanceof Error) {
      throw (Error) failure[0];
    }
    if (failure[0] != null) {
      throw new AssertionError(failure[0]);
    }
  }

  @Test
  void showsOneRowPerThreadWithItsStatesAndCpuTime() throws Exception {
    onEdt(() -> {
      ThreadStatePanel panel = new ThreadStatePanel(twoThreads());

      // There is one row per distinct thread id, 7 and 9, both in the session and in the visible
      // content.
      assertEquals(2, panel.session.getCount());
      assertEquals(2, panel.content.getItemCount());

      ThreadStateTrack seven = row(panel, 7).timing;
      assertEquals(2, seven.sampleCount());
      assertSame(ThreadState.RUNNABLE, ThreadState.fromStateFlags(seven.sampleAt(0).state));
      // Thread 7's RUNNABLE span covers blocks 0 and 1, which merge because the state did not
      // change, and block 2 starts the WAITING span.
      assertEquals(0, seven.sampleAt(0).getStartEvent());
      assertEquals(1, seven.sampleAt(0).getEndEvent());
      assertSame(ThreadState.WAITING, ThreadState.fromStateFlags(seven.sampleAt(1).state));
      // lastTimestamp is the CPU time of the thread's last sample, and for thread 7 it stays at
      // 800 ms because the time did not grow while it waited.
      assertEquals(800_000_000L, seven.lastTimestamp());
      assertEquals(1, row(panel, 9).timing.sampleCount());
      assertEquals(1_200_000_000L, row(panel, 9).timing.lastTimestamp());
    });
  }

  @Test
  void sortsRowsByCpuTimeAndFiltersThemByName() throws Exception {
    onEdt(() -> {
      ThreadStatePanel panel = new ThreadStatePanel(twoThreads());

      // Ascending CPU time puts thread 7 (800 ms) before thread 9 (1200 ms).
      panel.session.setComparator(new CpuTimeComparator());
      ArrayList<StateRow> ascending = panel.session.getNodes();
      assertEquals(7, ascending.get(0).timing.thread.id);
      assertEquals(9, ascending.get(1).timing.thread.id);

      // ReverseComparator flips that order, so thread 9 comes first.
      panel.session.setComparator(new ReverseComparator(new CpuTimeComparator()));
      assertEquals(9, panel.session.getNodes().get(0).timing.thread.id);

      // The name is taken from the database and quoted, so any regex characters in it match
      // literally.
      String name = panel.session.database.getThreadName(9);
      panel.session.setStateFilter(new LiveStateFilter(panel.session.database,
          java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(name)).matcher(""), false, ThreadFilter.LIVE_AND_FINISHED));
      // The filter leaves a single visible item, the thread whose name it matches.
      assertEquals(1, panel.content.getItemCount());
      assertEquals(9, panel.session.getNodes().get(0).timing.thread.id);
    });
  }

  @Test
  void cpuAtAPointIsTheThreadsShareOfThatSample() throws Exception {
    onEdt(() -> {
      ThreadStatePanel panel = new ThreadStatePanel(twoThreads());
      ThreadStateTrack nine = row(panel, 9).timing;

      StateCursor cursor = nine.newCursor();
      // findStateIndex maps block 2 to the sample that covers it, and the cursor measures from
      // block 1: (1_200_000_000 - 300_000_000) ns gives 900 ms of CPU over the 3000 - 2000 = 1000
      // ms between the two blocks.
      nine.addState(nine.findStateIndex(2), cursor);
      assertEquals(900L, cursor.cpuUsage());
      assertEquals(1000L, cursor.sampleDuration());

      // The first sample has no earlier block to measure its length from.
      nine.addState(nine.findStateIndex(0), cursor);
      assertEquals(-1L, cursor.sampleDuration());
      // Only blocks 0 to 2 exist, so block 5 has no sample and the lookup returns -1.
      assertEquals(-1, nine.findStateIndex(5));
    });
  }

  @Test
  void aBlockWithoutStatesSplitsTheSameState() throws Exception {
    onEdt(() -> {
      SnapshotDatabase db = new SnapshotDatabase();
      // The CPU time stays at 1 ns in every block, so only the state and the gap decide how the
      // spans are formed.
      addBlock(db, 0, 1000, new CallNode(3, 0, RUNNABLE, 1L));
      addDisabledBlock(db, 1, 2000);
      addBlock(db, 2, 3000, new CallNode(3, 0, RUNNABLE, 1L));
      addBlock(db, 3, 4000, new CallNode(3, 0, RUNNABLE, 1L));

      // The stateless block 1 ends the first span at block 0, and blocks 2 and 3 merge into a
      // second span.
      ThreadStateTrack track = row(new ThreadStatePanel(db), 3).timing;
      assertEquals(2, track.sampleCount());
      assertEquals(0, track.sampleAt(0).getEndEvent());
      assertEquals(2, track.sampleAt(1).getStartEvent());
      assertEquals(3, track.sampleAt(1).getEndEvent());
    });
  }

  @Test
  void aClickOnAThreadsStatesSelectsThatThreadAndTheRecordAtThatTime() throws Exception {
    onEdt(() -> {
      ThreadStatePanel panel = new ThreadStatePanel(twoThreads());
      ThreadStateView nine = statesOf(row(panel, 9).timing.getDetails().getLayer());
      // timeToTick converts 2000 ms, the time of block 1, into the x coordinate of the press.
      int x = panel.session.timeModel.timeToTick(2000);
      nine.dispatchEvent(new MouseEvent(nine, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 2, 1, false, MouseEvent.BUTTON1));

      // getCurrentIndex reports the thread id, 9, and the selected record has index 1, the block
      // stored at 2000 ms.
      assertEquals(9, panel.session.getCurrentIndex());
      assertEquals(1, panel.session.selection.getPrimary().get(DataSourceIndex.registry).index);
      assertEquals(2000L, panel.session.selection.getPrimary().time);
    });
  }
}
