/*
 * Column of the shallow GCed size per call-tree node, stored by SnapshotMetric from the total-size
 * array and optional per-thread maps. Its descriptions reuse GC_DETAIL from GcedObjectsColumn, and
 * getOwnColumn wraps it in an OwnValueMetric.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.util.collections.IntLongMap;

public final class GcedSizeColumn extends SnapshotMetric {
  public static final String NAME = "GCed Size";

  public GcedSizeColumn(HeapSnapshot snapshot, long[] totalSizes,
      IntMap<IntLongMap> perThreadTotalSizes) {
    super(snapshot, totalSizes, perThreadTotalSizes);
  }

  @Override
  public String getValue() {
    String result = NAME;
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  public static long getSize(HeapSnapshot snapshot) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Reads node 0 of the snapshot's total sizes, not this column's possibly filtered array.
    return snapshot.getTotalSize(0);
  }

  public static String getDetailedDescription() {
    return "Shallow size of objects created in the selected method call and its subcalls, which:\n"
        + GcedObjectsColumn.GC_DETAIL;
  }

  @Override
  public String getDescription() {
    String result = getDetailedDescription();
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  @Override
  public boolean isCounting() {
    return true;
  }

  public OwnValueMetric getOwnColumn() {
    // Builds a new metric on each call, named with the " (Own)" suffix.
    return new OwnValueMetric(snapshot.getSnapshotInfo(), this, getValue() + " (Own)",
        "Shallow size of objects created directly in the selected method (not in subcalls!), which:\n"
            + GcedObjectsColumn.GC_DETAIL);
  }

}
