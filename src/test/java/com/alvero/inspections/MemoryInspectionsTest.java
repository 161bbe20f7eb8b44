package com.alvero.inspections;

import com.alvero.DefectHeap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.allocations.AbstractNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The memory inspections on the heap dump of DefectHeap, each finding its known defect.
 */
class MemoryInspectionsTest {
  static HeapSnapshot heap;

  @BeforeAll
  static void open() throws Exception {
    heap = DefectHeap.open();
    assertNotNull(heap);
  }

  @Test
  void duplicateStringsReportTheRepeatedText() {
    ChunkEntry[] chunks = new DuplicateStringsFinder(heap, heap.getAllObjects(), 2, 0).getChunks();
    AbstractNode all = chunks[0];
    DuplicateStringGroup group = null;
    for (int i = 0; i < all.childCount(); i++) {
      DuplicateStringGroup g = (DuplicateStringGroup) all.getChild(i);
      if (g.getContext().plainText().contains(DefectHeap.DUPLICATE_TEXT)) {
        group = g;
      }
    }
    assertNotNull(group);
    // The five copies and the interned literal they were made from.
    assertEquals(DefectHeap.DUPLICATES + 1, group.getSize());
    // All but one of them are redundant.
    assertTrue(group.wastedBytes > 5L * DefectHeap.DUPLICATE_TEXT.length());
  }

  @Test
  void zeroLengthArraysAreGroupedByClass() {
    ChunkEntry marker = findByClass(new ZeroLengthArrayProvider(heap, heap.getAllObjects(), 1).getChunks(),
        "EmptyMarker[]");
    assertNotNull(marker);
    assertEquals(DefectHeap.EMPTY_ARRAYS, marker.getCount());
  }

  @Test
  void duplicateObjectsAreGroupedWithinTheirClass() {
    // Empty arrays of every class hold the same bytes; only the markers' own class may group them.
    // The whole heap includes the two equal map entries whose value is a line break.
    ChunkEntry marker = findByClass(new ReferenceChainBuilder(heap, heap.getAllObjects(), 2, 0, 10, false, false).getChunks(),
        "EmptyMarker[]");
    assertNotNull(marker);
    assertEquals(DefectHeap.EMPTY_ARRAYS, ((DuplicateObjectsResult) marker).duplicateCount);
  }

  @Test
  void outerObjectRetainedThroughInnerClassIsFound() {
    ChunkEntry leaky = findByClass(new RetainedObjectFinder(heap, heap.getAllObjects()).getChunks(),
        "Leaky");
    assertNotNull(leaky);
    assertEquals(1, leaky.getCount());
  }

  @Test
  void unclosedStreamOfASubclassIsFound() {
    // Only FileInputStream is listed; its subclass takes its check of the "closed" flag.
    ChunkEntry stream = findByClass(new UnclosedResourceFinder(heap.getAllObjects()).getChunks(),
        "UnclosedStream");
    assertNotNull(stream);
    assertEquals(1, stream.getCount());
  }

  @Test
  void collectionOverheadRanksTheSparseMapByBytesPerElement() {
    CollectionOverheadFactory factory = new CollectionOverheadFactory(heap.getAllObjects(), 10, 0);
    double bestRatio = 0;
    for (ChainNode node : factory.entries.valueCollection()) {
      if (heap.getClassOfObject(node.objectId).getName().equals("java.util.HashMap")) {
        bestRatio = Math.max(bestRatio, node.ratio);
      }
    }
    // One entry keeps a table of 1024 references: at least 4 bytes of overhead for each slot.
    assertTrue(bestRatio >= 4.0 * DefectHeap.SPARSE_MAP_CAPACITY, "ratio " + bestRatio);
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
