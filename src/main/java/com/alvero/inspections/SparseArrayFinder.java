/*
 * Scans every object in a scope and keeps primitive arrays whose length and nullPercent reach both
 * thresholds. It buckets the matches by heap.getDominator and lets SparseArrayBuilder turn each
 * bucket into a result row. The static helpers give each array's length, nonNullCount, percent and
 * waste. The primitive inspector's comparators and handlers call the same helpers, so sorting and
 * the displayed values use identical figures.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.JavaTypes;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;

/**
 * Groups the primitive arrays that pass both thresholds by their class, with one result row per
 * class.
 */
final class SparseArrayFinder implements ChunkProvider {
  final ChunkEntry[] results;

  public SparseArrayFinder(HeapSnapshot heap, SnapshotObject scope, int minPercent, int minCount) {
    // A minPercent outside 1..100 is passed to Asserts.fail before any scanning starts.
    if (minPercent <= 0) {
      Asserts.fail();
    }

    if (minPercent > 100) {
      Asserts.fail();
    }

    IntMap<IntArrayValue> groups = new IntMap<>(1000, 1.0f);

    ProgressTracker tracker = ProgressTracker.getCurrent();
    ProgressCounter counter = tracker.createCounter(scope);

    // The counter walks the scope's objects and reports progress to the current tracker as it
    // advances.
    while (counter.advance()) {
      int node = counter.getValue();
      if (matchesThresholds(heap, node, minPercent, minCount)) {
        // Arrays of one class end up in the same group (getDominator gives the class id).
        int domId = heap.getDominator(node);

        IntArrayValue group = groups.get(domId);
        if (group == null) {
          // A new bucket starts with room for 2 ids and grows as matching arrays are added.
          group = new IntArrayValue(2);
          groups.put(domId, group);
        }
        group.add(node);
      }
    }

    // results must exist before forEachEntry, because SparseArrayBuilder fills it by index. A
    // scope with no matches gives a zero-length array.
    this.results = new ChunkEntry[groups.size()];
    groups.forEachEntry(new SparseArrayBuilder(this, heap));
  }

  private static boolean matchesThresholds(HeapSnapshot heap, int node, int minPercent, int minCount) {
    // isPrimitiveArray is tested first, so the length and percent reads only see primitive arrays.
    // With minCount 100 and minPercent 50, a 200-element array with nonNullCount 120 passes (60%),
    // while one with 80 fails (40%).
    return heap.isPrimitiveArray(node)
            && SparseArrayFinder.elementCount(heap, node) >= (long)minCount
            && SparseArrayFinder.nullPercent(heap, node) >= minPercent;
  }

  static long elementCount(HeapSnapshot heap, int node) {
    return (long)heap.getArrayLengthTotal(node);
  }

  public static int nullPercent(HeapSnapshot heap, int node) {
    return SparseArrayFinder.nonNullPercent(SparseArrayFinder.elementCount(heap, node), SparseArrayFinder.nonNullCount(heap, node));
  }

  static int nonNullPercent(long total, long nonNull) {
    // A non-positive total yields 0 rather than dividing. Otherwise the long product is truncated,
    // so total 3 and nonNull 2 give 66.
    return total <= 0 ? 0 : (int)(100 * nonNull / total);
  }

  public static long wasteBytes(HeapSnapshot heap, int node) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Waste scales with the element size: a type of size 4 with nonNullCount 25 gives 100 bytes.
    int sizeOfType = JavaTypes.getSizeOf(heap.getClassOfObject(node).getElementType());
    return (long)sizeOfType * SparseArrayFinder.nonNullCount(heap, node);
  }

  static long nonNullCount(HeapSnapshot heap, int node) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The count is the heap statistics' retained size for the node.
    return heap.getStatistics().getRetainedSize(node);
  }

  @Override
  public ChunkEntry[] getChunks() {
    // The same array built in the constructor is returned on every call.
    return this.results;
  }
}
