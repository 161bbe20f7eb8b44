/*
 * Builds the set of heap allocation columns for a snapshot: GCed objects, GCed size, their
 * average, an optional GCed-objects-per-second rate, and existing objects and size. Without a
 * class filter or age range, the columns wrap arrays the snapshot already holds. Otherwise
 * ClassGarbageStats.accumulateSizes fills fresh per-row arrays. The getters return differently
 * ordered subsets of the same column instances and drop the rate column when it was not created.
 */
package com.alvero.heap.model;

import com.alvero.deobfuscator.ClassName;
import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.util.ArrayUtil;
import com.alvero.util.collections.IntLongMap;

public final class ColumnSet {
  private final GcedObjectsColumn gcedObjects;
  private final GcedObjectsPerSecColumn gcedObjectsPerSec;
  private final GcedSizeColumn gcedSize;
  private final AvgGcedSizeColumn gcedSizePerSec;
  private final ExistingObjectsColumn existingObjects;
  private final ExistingSizeColumn existingSize;

  public ColumnSet(HeapSnapshot snapshot, ClassName customFilter,
      AgeRange ageRange, boolean includePerThreadData) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // These stay null unless per-thread data is requested, in which case the columns receive null
    // per-thread maps.
    IntMap<IntLongMap> gcedObjectsPerThread = null;
    IntMap<IntLongMap> gcedSizePerThread = null;
    IntMap<IntLongMap> existingObjectsPerThread = null;
    IntMap<IntLongMap> existingSizesPerThread = null;

    // The recount arrays are indexed by frame, so each has one slot per frame row.
    int classCount = snapshot.getSnapshotInfo().getTableRowCount();

    if (customFilter == null && ageRange == null) {
      if (includePerThreadData) {
        gcedObjectsPerThread = new IntMap<>();
        gcedSizePerThread = new IntMap<>();
        existingObjectsPerThread = new IntMap<>();
        existingSizesPerThread = new IntMap<>();

        // Each thread's four existing tables are registered under its id, one map per column.
        for (ProfileThread thread : snapshot.getSnapshotInfo().getExtThreads())
        {
          gcedObjectsPerThread.put(thread.id, thread.monitorTimes);
          gcedSizePerThread.put(thread.id, thread.ioTimes);
          existingObjectsPerThread.put(thread.id, thread.samples);
          existingSizesPerThread.put(thread.id, thread.blockedTimes);
        }
      }
      gcedObjects = new GcedObjectsColumn(snapshot, snapshot.getInstanceCounts(),
          gcedObjectsPerThread);
      gcedSize =
          new GcedSizeColumn(snapshot, snapshot.getTotalSizes(), gcedSizePerThread);
      existingObjects = new ExistingObjectsColumn(snapshot, snapshot.getAllocCounts(),
          existingObjectsPerThread);
      existingSize =
          new ExistingSizeColumn(snapshot, snapshot.getAllocBytes(), existingSizesPerThread);
    } else {
      // A filter or age range is applied: recompute the values
      if (includePerThreadData) {
        gcedObjectsPerThread = new IntMap<>();
        gcedSizePerThread = new IntMap<>();
        existingObjectsPerThread = new IntMap<>();
        existingSizesPerThread = new IntMap<>();
      }
      // Zero-filled and sized by the row count, so accumulateSizes can add into any row index.
      long[] gcedCounts = new long[classCount];
      long[] gcedSizes = new long[classCount];
      long[] existingCounts = new long[classCount];
      long[] existingSizes = new long[classCount];

      // Fills the four arrays and, when they are non-null, the four per-thread maps, applying the
      // same filter and age range to all of them.
      ClassGarbageStats.accumulateSizes(snapshot.getSnapshotInfo(), customFilter, ageRange,
          gcedCounts, gcedSizes, existingCounts, existingSizes, gcedObjectsPerThread,
          gcedSizePerThread, existingObjectsPerThread, existingSizesPerThread);

      gcedObjects = new GcedObjectsColumn(snapshot, gcedCounts, gcedObjectsPerThread);
      gcedSize = new GcedSizeColumn(snapshot, gcedSizes, gcedSizePerThread);
      existingObjects =
          new ExistingObjectsColumn(snapshot, existingCounts, existingObjectsPerThread);
      existingSize = new ExistingSizeColumn(snapshot, existingSizes, existingSizesPerThread);
    }

    // The average is built from the two column objects above, so it reflects the same filter and
    // age range.
    gcedSizePerSec = new AvgGcedSizeColumn(gcedSize, gcedObjects);

    // The rate column exists only when some recording time was measured; with 0 seconds the field
    // is null.
    gcedObjectsPerSec = snapshot.getSnapshotInfo().getAllocationRecordingSeconds() > 0
        ? new GcedObjectsPerSecColumn(gcedObjects) : null;
  }

  /**
   * removeNulls drops the rate column when it is null, so the result has five or six entries.
   */
  public ProfileMetric[] getAllColumns() {
    return ArrayUtil.removeNulls(
        new ProfileMetric[] {gcedObjects, gcedObjectsPerSec, gcedSize, gcedSizePerSec,
            existingObjects, existingSize});
  }

  public ProfileMetric[] getGcColumns() {
    return ArrayUtil.removeNulls(
        new ProfileMetric[] {gcedObjects, gcedObjectsPerSec, gcedSize, gcedSizePerSec});
  }

  /**
   * The same GC columns as getGcColumns, in reverse order.
   */
  public ProfileMetric[] getReversedGcColumns() {
    return ArrayUtil.removeNulls(
        new ProfileMetric[] {gcedSize, gcedSizePerSec, gcedObjectsPerSec, gcedObjects});
  }

  /**
   * Never contains the rate column, so no null removal is needed; getOwnColumn builds a new
   * own-value column on every call.
   */
  public ProfileMetric[] getOwnColumns() {
    return new ProfileMetric[] {gcedObjects, gcedSize, gcedSizePerSec,
        gcedObjects.getOwnColumn(), gcedSize.getOwnColumn(),
        existingObjects, existingSize};
  }
}
