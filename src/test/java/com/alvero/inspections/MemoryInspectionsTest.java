package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.snapshot.SnapshotDatabase;
import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The memory inspections on a heap dump of this JVM, taken while the static fields below hold
 * known defects: five equal strings, three empty arrays of a class of their own, and an outer
 * object kept only through the back reference of its inner-class instance.
 */
class MemoryInspectionsTest {
  static final String DUPLICATE_TEXT = "memviews-duplicate-text";
  static final int DUPLICATES = 5;

  static final class EmptyMarker {
  }

  static final class Leaky {
    final long[] payload = new long[1000];

    final class Inner {
    }
  }

  static final List<Object> KEPT = new ArrayList<>();

  @TempDir
  static Path dir;
  static SnapshotDatabase database;
  static HeapSnapshot heap;

  @BeforeAll
  static void dumpAndOpen() throws Exception {
    for (int i = 0; i < DUPLICATES; i++) {
      KEPT.add(new String(DUPLICATE_TEXT.toCharArray()));
    }
    for (int i = 0; i < 3; i++) {
      KEPT.add(new EmptyMarker[0]);
    }
    KEPT.add(new Leaky().new Inner());

    File file = dir.resolve("defects.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
    database = new SnapshotDatabase(file);
    heap = database.getHeapSnapshot();
    assertNotNull(heap);
  }

  @AfterAll
  static void close() {
    database.markFinished();
  }

  @Test
  void duplicateStringsReportTheRepeatedText() {
    ChunkEntry[] chunks = new DuplicateStringsFinder(heap, heap.getAllObjects(), 2, 0).getChunks();
    AbstractNode all = chunks[0];
    DuplicateStringGroup group = null;
    for (int i = 0; i < all.childCount(); i++) {
      DuplicateStringGroup g = (DuplicateStringGroup) all.getChild(i);
      if (g.getContext().plainText().contains(DUPLICATE_TEXT)) {
        group = g;
      }
    }
    assertNotNull(group);
    assertEquals(DUPLICATES, group.getSize());
    // Four of the five copies are redundant.
    assertTrue(group.wastedBytes > 4L * DUPLICATE_TEXT.length());
  }

  @Test
  void zeroLengthArraysAreGroupedByClass() {
    ChunkEntry marker = findByClass(new ZeroLengthArrayProvider(heap, heap.getAllObjects(), 1).getChunks(),
        "EmptyMarker[]");
    assertNotNull(marker);
    assertEquals(3, marker.getCount());
  }

  @Test
  void outerObjectRetainedThroughInnerClassIsFound() {
    ChunkEntry leaky = findByClass(new RetainedObjectFinder(heap, heap.getAllObjects()).getChunks(),
        "Leaky");
    assertNotNull(leaky);
    assertEquals(1, leaky.getCount());
  }

  /**
   * The chunk whose class name ends with the nested class name given.
   */
  private static ChunkEntry findByClass(ChunkEntry[] chunks, String simpleName) {
    for (ChunkEntry chunk : chunks) {
      if (chunk.getSource() != null && chunk.getSource().getName().endsWith("$" + simpleName)) {
        return chunk;
      }
    }
    return null;
  }
}
