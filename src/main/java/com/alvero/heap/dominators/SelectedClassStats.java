/*
 * Fills the inherited class table from the snapshot's precomputed statistics. For each id from
 * getRootIds, it sums count and size over the chosen scopes and skips ids with no objects. It adds
 * the rest under the class's node and into the running totals. With an empty scopes array every
 * count is 0, so the table stays empty.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.RetainedSizeCalculator;

/**
 * Object counts and sizes per class of a memory snapshot, over the objects of the chosen
 * reachability scopes.
 */
public final class SelectedClassStats extends ObjectCounts {
  public SelectedClassStats(HeapSnapshot heap, Reachability[] scopes) {
    RetainedSizeCalculator statistics = heap.getStatistics();
    for (int classId : heap.getRootIds()) {
      int count = 0;
      long size = 0;
      for (Reachability scope : scopes) {
        // The scopes are added together, so an object counted in two of the given scopes would be
        // counted twice.
        count += statistics.getCount(classId, false, scope);
        size += statistics.getSize(classId, false, scope);
      }
      // Classes without objects in the scopes are left out.
      if (count == 0) continue;
      // Entries are keyed by getNode, so ids that map to the same node are merged. For example, 3
      // and 5 objects give a count of 8.
      CountAndSize entry = entries.computeIfAbsent(heap.getClass(classId).getNode(), x -> new CountAndSize());
      entry.count += count;
      entry.size += size;
      totalCount += count;
      totalSize += size;
    }
  }
}
