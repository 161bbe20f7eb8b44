/*
 * Builds one SparseArrayResult per bucket for PercentageGrouper. execute casts each map value to
 * IntArrayValue, and collect sums PercentageGrouper.countOutgoing and countNullReferences over
 * that bucket's arrays before storing the row in owner.groups at the next index.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

class SparseArrayCollector implements IntObjectVisitor {
  final PercentageGrouper owner;
  final HeapSnapshot snapshot;
  int index;

  SparseArrayCollector(PercentageGrouper owner, HeapSnapshot _snapshot) {
    this.owner = owner;
    this.snapshot = _snapshot;
  }

  public boolean collect(int source, IntArrayValue _nodeIds) {
    int[] arrays = _nodeIds.toArray();
    long totalElements = 0;
    long nullCount = 0;
    for (int id : arrays) {
      totalElements += PercentageGrouper.countOutgoing(this.snapshot, id);
      nullCount += PercentageGrouper.countNullReferences(this.snapshot, id);
    }
    // Waste is the summed null count times the snapshot's pointer size: 150 at 8 bytes each gives
    // 1200. index++ needs owner.groups to hold a slot for every bucket.
    owner.groups[index++] = new SparseArrayResult(
        this.snapshot.getClass(source).getNode().getName(),
        arrays,
        PercentageGrouper.percent(totalElements, nullCount),
        nullCount * this.snapshot.getPointerSize()
    );
    return true;
  }

  @Override
  public boolean execute(int key, Object value) {
    return collect(key,(IntArrayValue)value);
  }
}
