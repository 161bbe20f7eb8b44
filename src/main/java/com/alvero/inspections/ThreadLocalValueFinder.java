/*
 * Groups ThreadLocalMap entry values by each entry's referent and sizes every group. The
 * constructor resolves the entry and Reference classes and their value and referent fields,
 * leaving no results if any is missing. It then scans the objects of heap.getUnreachable() for
 * entries, unwraps values that reach a Reference, filters them, and builds one ThreadLocalNode per
 * referent with the retained size of its values. unwrapValue needs referenceClassId and
 * referentField to be set first.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.IntMultiMap;

final class ThreadLocalValueFinder implements ChunkProvider {
  private final ChunkEntry[] results;
  /**
   * Holds the reachesViaDominators outcome per getDominator id, so each id is checked only once.
   */
  private final IntMap<Boolean> valueCache = new IntMap<>();
  private final int referenceClassId;
  private int referentField;

  public static int threadLocalEntryClassId(HeapSnapshot heap) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The constructor treats a result of 0 as the class being absent.
    return heap.findClassId("java.lang.ThreadLocal$ThreadLocalMap$Entry");
  }

  public ThreadLocalValueFinder(SnapshotObject scope, boolean excludeWeak) {
    HeapSnapshot heap = scope.getSnapshot();
    int entryClass = threadLocalEntryClassId(heap);
    this.referenceClassId = heap.findClassId("java.lang.ref.Reference");
    // On this path referentField keeps its default, which does no harm because unwrapValue is
    // never reached.
    if (entryClass == 0 || this.referenceClassId == 0) {
      this.results = ChunkEntry.EMPTY_CHUNKS;
      return;
    }
    int valueField = heap.getClass(entryClass).findFieldIndex("value");
    this.referentField = heap.getClass(this.referenceClassId).findFieldIndex("referent");
    // A field index of -1 means the field was not found, and the result set stays empty.
    if (valueField == -1 || this.referentField == -1) {
      this.results = ChunkEntry.EMPTY_CHUNKS;
      return;
    }
    IntMultiMap groups = new IntMultiMap();
    ProgressTracker tracker = ProgressTracker.getCurrent();
    // The scan reports within progress range 0 to 10; popRange in finally closes that range even
    // if the loop throws.
    tracker.pushRange(0, 10);
    try {
      ProgressCounter counter = tracker.createCounter(heap.getUnreachable());
      while (counter.advance()) {
        int entry = counter.getValue();
        // Objects whose getDominator differs from the entry class id are skipped.
        if (heap.getDominator(entry) != entryClass) continue;
        // Both reads use the field index plus one as the reference slot.
        int referent = heap.getReference(entry, 1 + this.referentField);
        int value = heap.getReference(entry, 1 + valueField);
        // A 0 reference means no object. Entries with no referent or no value are dropped, as are
        // values that unwrap to 0.
        if (referent == 0 || value == 0) continue;
        value = this.unwrapValue(heap, value);
        if (value == 0) continue;
        // When excludeWeak is set, values whose root type is WEAK_OR_SOFT are left out.
        if (excludeWeak && heap.getRootType(value) == Reachability.WEAK_OR_SOFT) continue;
        // An entry is kept if the scope holds either its referent or its value.
        if (!scope.contains(referent) && !scope.contains(value)) continue;
        groups.add(referent, value);
      }
    } finally {
      tracker.popRange();
    }

    // Each distinct referent becomes one result row; with no surviving entries the results array
    // is empty.
    int[] loaders = groups.keys();

    // Row building reports over range 10 to 99, one step per referent.
    ProgressRange range = tracker.createRange(10, 99, loaders.length);
    try {
      this.results = new ChunkEntry[loaders.length];

      SizeCalculator calculator = heap.getDominatorComputer();
      for (int i = 0; i < loaders.length; ++i) {
        int loaderId = loaders[i];
        range.advance();
        int[] loadedClasses = groups.get(loaderId);
        // Retained size is computed in one call over all of a referent's values, so a referent
        // with three values gives one row with a single combined figure.
        long bytesUsed = calculator.getRetainedSize(loadedClasses);
        this.results[i] = new ThreadLocalNode(heap, loaderId, loadedClasses, bytesUsed);
      }
    } finally {
      tracker.popRange();
    }
  }

  // Values that are themselves references are replaced by their referent
  private int unwrapValue(HeapSnapshot heap, int value) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cache is keyed by the dominator id rather than the value itself, so values sharing an id
    // reuse one check.
    int id = heap.getDominator(value);
    Boolean computed = this.valueCache.get(id);
    if (computed == null) {
      computed = DominatorSets.reachesViaDominators(heap, id, this.referenceClassId);
      this.valueCache.put(id, computed);
    }
    if (computed.booleanValue()) {
      // The referent read can be 0, and the constructor then skips the entry.
      int referent = heap.getReference(value, 1 + this.referentField);
      return referent;
    }
    return value;
  }

  @Override
  public ChunkEntry[] getChunks() {
    return this.results;
  }
}
