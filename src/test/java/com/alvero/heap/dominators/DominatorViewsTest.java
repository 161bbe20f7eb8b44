package com.alvero.heap.dominators;

import com.alvero.DefectHeap;
import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MemoryPackage;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.r.retention.RetainedPanel;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.ui.Hyperlink;
import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The merged-paths clustering, the class and package tree, the class statistics of snapshot
 * comparison and the size in a map's label, on the heap dump of DefectHeap.
 */
class DominatorViewsTest {
  /** Loaded by two class loaders of its own for the second dump. */
  public static final class Twice {
  }

  static final List<Object> LATER = new ArrayList<>();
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
  void aMapsLabelShowsHowManyEntriesItHolds() {
    int oneEntry = 0;
    for (int id : DefectHeap.objectsOf(heap, "java.util.HashMap")) {
      // The value that the object's label in the memory views shows after "size =".
      String size = heap.getClassOfObject(id).getAnnotations().toText(heap, id);
      assertTrue(Long.parseLong(size) >= 0, size);
      if (size.equals("1")) oneEntry++;
    }
    // The sparse map and the two maps of a line break.
    assertTrue(oneEntry >= 3, "maps of one entry: " + oneEntry);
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

  @Test
  void objectsWithTheBiggestRetainedSizeExpandJustWhereTheyRetainOthers() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      FilteredTreeModel<Columns> rows = new RetainedPanel(heap, heap.getAllObjects()).getContext().getDataModel();
      for (Columns row : rows.getRootNodes()) {
        assertEquals(rows.getChildren(row).length == 0, rows.isLeaf(row), String.valueOf(row));
      }
    });
  }

  @Test
  void classAndPackageTreeSumsEachPackageOverTheRowsUnderIt() throws Exception {
    ClassDistribution[] view = new ClassDistribution[1];
    // The "Class and package" tab's distribution, as ui.SnapshotReferenceTab builds it.
    SwingUtilities.invokeAndWait(() -> view[0] = new ClassDistribution(heap, heap.getAllObjects(), true) {
      @Override
      protected boolean usesBiggestFinder() {
        return true;
      }
    });
    ObjectRecord[] roots = view[0].rowMap.getRoots();
    assertEquals(1, roots.length);
    assertEquals("<All>", ((MemoryPackage) roots[0].target).getDisplayName());
    assertEquals(heap.getAllObjects().count(), roots[0].depth);
    assertEquals(DefectHeap.EMPTY_ARRAYS, sumsUp(view[0].rowMap, roots[0]));

    // The markers' package: its row stands for the objects of its classes, and the finder
    // measures its exact retained size from them.
    int[] markers = DefectHeap.objectsOf(heap, "$EmptyMarker[]");
    MemoryPackage own = view[0].objects.getDominatorTree().getNodesFor(heap.getClassOfObject(markers[0]).getNode())[0];
    ObjectRecord packageRow = view[0].rowMap.rows.get(own);
    SnapshotObject selected = heap.newObjectSet();
    new RetainedSizeRowMapper(new RetainedSizeActions(view[0], view[0].table), view[0].table, view[0])
        .groupForRow(packageRow).setSelection(selected);
    assertEquals(packageRow.depth, selected.count());
    new BiggestFinderThread<CacheableKey>(view[0], "finder", new HashSet<>(List.of(own)), new Hyperlink(), new Hyperlink()).run();
    assertTrue(view[0].sizeCalculator.retainedSize(own) >= packageRow.shallowSize);
  }

  /** Checks that each package row sums the rows under it; the count of the EmptyMarker[] row. */
  private static int sumsUp(ClassNameFilter rows, ObjectRecord row) {
    Object[] children = rows.computeChildren(row);
    if (children.length == 0) {
      return row.target.toString().contains("$EmptyMarker[]") ? row.depth : 0;
    }
    int count = 0;
    long size = 0;
    int marker = 0;
    for (Object child : children) {
      count += ((ObjectRecord) child).depth;
      size += ((ObjectRecord) child).shallowSize;
      marker += sumsUp(rows, (ObjectRecord) child);
    }
    assertEquals(row.depth, count, row.target.toString());
    assertEquals(row.shallowSize, size, row.target.toString());
    return marker;
  }

  @Test
  void comparisonShowsEachClassOnceWithItsDifference(@TempDir Path dir) throws Exception {
    URL classes = Twice.class.getProtectionDomain().getCodeSource().getLocation();
    for (int i = 0; i < 2; i++) {
      LATER.add(new DefectHeap.EmptyMarker[0]);
      LATER.add(new URLClassLoader(new URL[] {classes}, null).loadClass(Twice.class.getName()).getDeclaredConstructor().newInstance());
    }
    File file = dir.resolve("later.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
    HeapSnapshot later = new SnapshotDatabase(file).getHeapSnapshot();
    Reachability[] strong = {Reachability.STRONG};
    ObjectDiffTree[] diff = new ObjectDiffTree[1];
    SwingUtilities.invokeAndWait(() -> diff[0] = new ObjectDiffTree(
        new ClassDiffPanel(new SelectedClassStats(heap, strong), new SelectedClassStats(later, strong))));

    List<Integer> markers = new ArrayList<>();
    List<Integer> twice = new ArrayList<>();
    for (Object row : diff[0].getRoots()) {
      String name = ((com.alvero.heap.model.ClassName) ((ObjectRecord) row).target).getName().getName();
      // The leaky object is the same in both dumps, so its class has no row.
      assertFalse(name.endsWith("$Leaky"), name);
      if (name.endsWith("$EmptyMarker[]")) markers.add(((ObjectRecord) row).fieldIndex);
      if (name.endsWith("$Twice")) twice.add(((ObjectRecord) row).fieldIndex);
    }
    assertEquals(List.of(2), markers);
    // The copies of the two loaders stay apart.
    assertEquals(List.of(1, 1), twice);
  }
}
