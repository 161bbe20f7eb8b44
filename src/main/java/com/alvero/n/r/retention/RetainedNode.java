/*
 * Key counted by RetainedQueue: nodeIndex picks its counter slot, isRoot gates polling.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.HeapSnapshot;

public interface RetainedNode {
  int nodeIndex(HeapSnapshot graph);
  
  boolean isRoot();
}
