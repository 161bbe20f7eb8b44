/*
 * Column of the shallow size, in bytes, of existing objects per call-tree node. SnapshotMetric
 * stores the values and optional per-thread maps, so this class only names and describes the
 * column.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntLongMap;

public final class ExistingSizeColumn extends SnapshotMetric {
  public static final String NAME = "Existing Size";

  /**
   * ColumnSet passes either the snapshot's alloc bytes or a recomputed array; the map argument is
   * null when per-thread data is off.
   */
  public ExistingSizeColumn(HeapSnapshot snapshot, long[] values,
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
        "Shallow size of existing objects that were created in the selected method call and its subcalls (in bytes)";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final boolean isCounting() {
    return true;
  }
}
