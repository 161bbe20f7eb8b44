/*
 * For each node of a set, finds the nearest proper dominator that is also in the set, records the
 * node under it and clears the node from the set's parent object; nodes with no such dominator
 * stay there.
 */
package com.alvero.n.r.retention;

import com.alvero.util.IntMultiMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

public final class RetainerIndex {
  private final IntMultiMap retainers;
  private final SnapshotObject snapshot;

  public RetainerIndex(SnapshotObject set, HeapSnapshot graph) {
    this.snapshot = set.getParentObject();
    this.retainers = new IntMultiMap();
    BitIterator iterator = set.iterator();
    while (iterator.advance()) {
      int current = iterator.getCurrent();
      int curr = current;
      // Walk up the dominator chain to the nearest node that is also in the set
      while ((curr = graph.getDominatorId(curr)) != 0) {
        if (set.get(curr)) {
          this.snapshot.clear(current);
          this.retainers.add(curr, current);
          break;
        }
      }
    }
  }

  public IntMultiMap getRetainers() {
    return retainers;
  }

  public SnapshotObject getSnapshot() {
    return snapshot;
  }
}
