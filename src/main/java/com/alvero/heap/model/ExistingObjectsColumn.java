/*
 * Column counting existing objects per call-tree node. The counts array and optional per-thread
 * maps go straight to SnapshotMetric, and this class only supplies the header, the description and
 * the counting flag.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntLongMap;

public final class ExistingObjectsColumn extends SnapshotMetric {
  public static final String NAME = "Existing Objects";

  /**
   * ColumnSet passes either the snapshot's alloc counts or a recomputed array, and a null map when
   * per-thread data is off.
   */
  public ExistingObjectsColumn(HeapSnapshot snapshot, long[] values,
      IntMap<IntLongMap> perClassSamples) {
    super(snapshot, values, perClassSamples);
  }

  @Override
  public String getValue() {
    String result = NAME;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final String getDescription() {
    String result =
        "Number of existing objects that were created in the selected method call and its subcalls";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final boolean isCounting() {
    return true;
  }
}
