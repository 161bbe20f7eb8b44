package com.alvero.heap.dominators;

import com.alvero.DefectHeap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The merged-paths clustering and the class statistics of snapshot comparison, on the heap dump of
 * DefectHeap.
 */
class DominatorViewsTest {
  static HeapSnapshot heap;

  @BeforeAll
  static void open() throws Exception {
    heap = DefectHeap.open();
    assertNotNull(heap);
  }

  @Test
  void mergedPathsGroupTargetsByTheClassOfTheirDominator() {
    int[] ids = DefectHeap.objectsOf(heap, "$EmptyMarker[]");
    assertEquals(DefectHeap.EMPTY_ARRAYS, ids.length);
    DominatorNode root = new DominatorNode(heap, ids, DominatorTreeBuilder.ALL, 0, ids.length, 1);

    DominatorNode[] clusters = new DominatorTreeBuilder(ids, heap, root).getClusters();

    // All three arrays sit in the element array of one list, so they share one cluster.
    assertEquals(1, clusters.length);
    DominatorNode cluster = clusters[0];
    assertEquals(0, cluster.start);
    assertEquals(ids.length, cluster.end);
    assertEquals(2, cluster.depth);
    assertTrue(cluster.getReference().getName().endsWith("Object[]"));
    assertTrue(cluster.retainedSize > 0);
  }

  @Test
  void classStatisticsCountTheObjectsOfTheChosenScopes() {
    SelectedClassStats stats = new SelectedClassStats(heap, new Reachability[] {Reachability.STRONG});
    int count = -1;
    for (com.alvero.heap.model.ClassName name : stats.getObjects()) {
      if (name.getName().getName().endsWith("$EmptyMarker[]")) {
        count = stats.getCount(name);
      }
    }
    assertEquals(DefectHeap.EMPTY_ARRAYS, count);
    assertTrue(stats.getTotalCount() >= count);
  }

  @Test
  void objectsWaitingForTheirFinalizerFormTheFinalizerScope() {
    int[] ids = DefectHeap.objectsOf(heap, "$Finalizable");
    assertEquals(DefectHeap.FINALIZABLE, ids.length);
    // The reachability view sorts objects into its scopes by this.
    for (int id : ids) {
      assertEquals(Reachability.FINALIZER, heap.getRootType(id));
    }
  }

  @Test
  void aHeapDumpIsComparedByItsObjectsNotAsCpuSamples() {
    // Snapshot comparison shows the class statistics only when this is false; a heap dumper's
    // HPROF holds no CPU samples.
    assertFalse(heap.getSnapshotInfo().hasSnapshotHeaderData());
    assertTrue(heap.getSnapshotInfo().getSnapshotHeader().isMemorySnapshot());
  }

  @Test
  void classLoadersCountTheirClassesWithoutInstances() throws Exception {
    ClassLoaderView[] view = new ClassLoaderView[1];
    javax.swing.SwingUtilities.invokeAndWait(() -> view[0] = new ClassLoaderView(heap, heap.getAllObjects()));
    com.alvero.n.allocations.ObjectRecord[] rows = view[0].rowMap.getRoots();
    assertTrue(rows.length > 0);
    for (com.alvero.n.allocations.ObjectRecord row : rows) {
      int classes = view[0].countClasses(row);
      int empty = view[0].countClassesWithoutInstances(row);
      // Many objects of one class count that class once.
      assertTrue(empty >= 0 && empty <= classes, row.target + ": " + empty + " of " + classes);
    }
  }
}
