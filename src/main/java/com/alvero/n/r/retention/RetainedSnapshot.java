/*
 * Wraps a snapshot set with its total retained size, computed once at construction, and lazily
 * builds a RetainerIndex over the set's objects with the largest retained sizes.
 */
package com.alvero.n.r.retention;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.explorer.outgoing.OutgoingReferences;

import java.util.List;

public final class RetainedSnapshot {
  private final SnapshotObject snapshot;
  private final long totalRetained;
  private final HeapSnapshot graph;

  private RetainerIndex index;

  public RetainedSnapshot(HeapSnapshot graph, SnapshotObject snapshot) {
    this.graph = graph;
    this.snapshot = snapshot;
    // Measured over the whole set by the dominator computer, not summed from per-node sizes.
    this.totalRetained = graph.getDominatorComputer().getRetainedSize(snapshot);
  }

  public SnapshotObject getSnapshot() {
    return snapshot;
  }

  private List<TopEntry> buildEntries() {
    // Keeps up to maxObjectsToShow + 1 nodes with the largest per-node retained size, listed in
    // descending order.
    TopEntries entries = new TopEntries(OutgoingReferences.maxObjectsToShow + 1);
    BitIterator iterator = snapshot.iterator();
    while (iterator.advance()) {
      int nodeId = iterator.getCurrent();
      long retainedSize = graph.getRetainedSize(nodeId);
      entries.add(nodeId, retainedSize);
    }
    return entries.getEntries();
  }
  
  public RetainerIndex getIndex() {
    // Built on the first call and cached; its set holds only the node ids of the top entries.
    if (index == null) {
      SnapshotObject set = graph.newObjectSet();
      for (TopEntry entry : buildEntries()) {
        set.set(entry.nodeId);
      }
      index = new RetainerIndex(set, graph);
    }
    return index;
  }
  
  public long getTotalRetained() {
    return totalRetained;
  }
}
