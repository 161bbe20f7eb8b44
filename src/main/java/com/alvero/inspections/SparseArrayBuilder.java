/*
 * Turns each bucket of SparseArrayFinder's map into one SparsePrimitiveArrayResult. The finder
 * passes this visitor to forEachEntry; execute forwards each key and id list to build, which
 * writes the row into the finder's results array at the next index.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

class SparseArrayBuilder implements IntObjectVisitor {
  final HeapSnapshot snapshot;
  final SparseArrayFinder owner;
  int index;

  SparseArrayBuilder(SparseArrayFinder owner, HeapSnapshot _snapshot) {
    this.owner = owner;
    this.snapshot = _snapshot;
  }

  public boolean build(int source, IntArrayValue _nodeIds) {
    int[] arrays = _nodeIds.toArray();
    long totalElements = 0;
    long nullCount = 0;
    long totalWaste = 0;
    // Totals are summed before the percent is taken. Arrays of length 100 and 300 with
    // nonNullCount 60 and 90 give 100*150/400 = 37, not the mean of 60 and 30.
    for (int id : arrays) {
      totalElements += SparseArrayFinder.elementCount(this.snapshot, id);
      nullCount += SparseArrayFinder.nonNullCount(this.snapshot, id);
      totalWaste += SparseArrayFinder.wasteBytes(this.snapshot, id);
    }
    // The key is used as a class id for the row name. index only grows, so results must already
    // have one slot per bucket before iteration starts.
    owner.results[index++] = new SparsePrimitiveArrayResult(
            this.snapshot.getClass(source).getNode().getName(),
            arrays,
            SparseArrayFinder.nonNullPercent(totalElements, nullCount),
            totalWaste
    );
    return true;
  }

  @Override
  public boolean execute(int key, Object value) {
    return build(key, (IntArrayValue)value);
  }
}
