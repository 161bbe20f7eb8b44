/*
 * Column of GCed object counts per call-tree node, stored by SnapshotMetric from the instance
 * counts and optional per-thread maps. The static helpers read counts straight from a snapshot,
 * and getCount reads node 0. getOwnColumn wraps this column in an OwnValueMetric for the
 * own-method value, and GC_DETAIL is shared with GcedSizeColumn.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.util.collections.IntLongMap;

public final class GcedObjectsColumn extends SnapshotMetric {
  public static final String NAME = "GCed Objects";

  /**
   * Package-private so that GcedSizeColumn can append the same two-item text.
   */
  static final String GC_DETAIL =
      "• Were actually collected by garbage collector...\n"
          + "• ...OR are weakly/softly reachable, unreachable, or pending finalization";

  public GcedObjectsColumn(HeapSnapshot snapshot, long[] instanceCounts,
      IntMap<IntLongMap> perThreadCounts) {
    super(snapshot, instanceCounts, perThreadCounts);
  }

  @Override
  public String getValue() {
    String result = NAME;
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  /**
   * Reads the snapshot's instance count directly, independent of any filter applied to a column
   * instance.
   */
  public static long getCountAt(HeapSnapshot snapshot, int nodeIndex) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return snapshot.getInstanceCount(nodeIndex);
  }

  public static long getCount(HeapSnapshot snapshot) {
    if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return getCountAt(snapshot, 0);
  }

  public static String getDetailedDescription() {
    return "Number of objects created in the selected method call and its subcalls, which:\n" +
        GC_DETAIL;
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
    // Builds a new OwnValueMetric on every call, named with this column's header plus " (Own)".
    return new OwnValueMetric(snapshot.getSnapshotInfo(), this, getValue() + " (Own)",
        "Number of objects created directly in the selected method (not in its subcalls!), which:\n"
            + GC_DETAIL);
  }

}
