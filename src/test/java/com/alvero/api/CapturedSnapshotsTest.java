/*
 * Starts a child JVM that runs Idle's endless busy loop with the agent, samples its CPU for one
 * second through Controller, and opens the captured snapshots with the profiler's own readers. The
 * performance snapshot's per-thread call tree must show main, Idle.main() and Idle.busy() in that
 * order. The memory snapshot must be in the profiler's HPROF format and keep its per-class counts
 * after conversion to plain HPROF. It must also yield a performance part whose call tree contains
 * Idle.busy().
 */
package com.alvero.api;

import com.alvero.calltree.KnownCallTree;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotConverter;
import com.alvero.heap.writer.HprofConverter;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The snapshots that the stand-in agent captures for the control API, from a program sampled while
 * busy, opened through the program's own readers.
 */
class CapturedSnapshotsTest {
  @BeforeAll
  static void workspace() throws Exception {
    if (!Workspace.isCreated()) new Workspace(false).initAll();
  }

  @Test
  void performanceSnapshotOpensWithTheThreadsAndCallTreeOfTheRun(@TempDir File dir) throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "busy")) {
      Controller controller = new Controller("localhost", jvm.port);
      controller.startCPUSampling(null);
      // One second of sampling gives the busy loop time to show up in the samples before capture.
      Thread.sleep(1000);
      SnapshotDatabase db = new SnapshotDatabase(new File(controller.capturePerformanceSnapshot()));

      assertFalse(db.getSnapshotHeader().isMemorySnapshot());
      String tree = KnownCallTree.exportCpuViews(db, dir).get("Call-tree--by-thread.txt");
      assertTrue(tree.matches("(?s).*main.*Idle\\.main\\(\\).*Idle\\.busy\\(\\).*"), tree);
    }
  }

  /**
   * The memory snapshot in the program's own format: its classes counted, the same in its HPROF
   * conversion, and its performance part extracted with the call tree.
   */
  @Test
  void memorySnapshotOpensConvertsToHprofAndGivesItsPerformancePart(@TempDir File dir) throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm("", "busy")) {
      Controller controller = new Controller("localhost", jvm.port);
      controller.startCPUSampling(null);
      Thread.sleep(1000);
      File file = new File(controller.captureMemorySnapshot());

      SnapshotHeader header = SnapshotHeader.open(file);
      assertEquals(HeapFormat.HPROF_ALVERO, header.format);
      assertTrue(header.isMemorySnapshot());
      Map<String, Integer> counts = classCounts(new SnapshotDatabase(file).getHeapSnapshot());
      // Idle keeps three of its own instances in a static array, so exactly three Idle objects are
      // counted with the STRONG root type.
      assertEquals(3, counts.get("Idle STRONG"));
      File hprof = new File(dir, "converted.hprof");
      new HprofConverter(file, hprof);
      // Every class-and-reachability count must survive the conversion, not only Idle's.
      assertEquals(counts, classCounts(new SnapshotDatabase(hprof).getHeapSnapshot()));

      File extracted = SnapshotConverter.createPerformanceFile(SnapshotConverter.loadMemorySnapshot(file));
      try {
        SnapshotDatabase db = new SnapshotDatabase(extracted);
        assertFalse(db.getSnapshotHeader().isMemorySnapshot());
        String tree = KnownCallTree.exportCpuViews(db, dir).get("Call-tree--all-threads-together.txt");
        assertTrue(tree.contains("Idle.busy()"), tree);
      }
      finally {
        // Deleted in finally so a failed assertion leaves no extracted file behind.
        extracted.delete();
      }
    }
  }

  /** Objects by the name of their class and how they are reachable, which their references decide. */
  private static Map<String, Integer> classCounts(HeapSnapshot heap) {
    Map<String, Integer> counts = new HashMap<>();
    // Ids run from MIN_ID up to, but not including, getObjectCount(), and each adds 1 under a key
    // of class name, a space and root type, such as "Idle STRONG".
    for (int id = HeapSnapshot.MIN_ID; id < heap.getObjectCount(); id++) {
      counts.merge(heap.getClassOfObject(id).getName() + " " + heap.getRootType(id), 1, Integer::sum);
    }
    return counts;
  }
}
