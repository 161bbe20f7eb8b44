/*
 * Walks the frame graph and turns per-frame estimates into inclusive ones. Each accepted frame
 * raises its value to the sum gathered from its children, if that is larger, and adds the result
 * to its parent's sum. With children at 40 and 30 and its own value at 50, a parent ends at 70.
 * Frame 0 passes nothing upward.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntLongMap;
import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.SnapshotDatabase;

class EstimationAccumulator extends GraphWalker {
  final IntLongMap tmpTimes = new IntLongMap();
  final IntLongMap times;
  final CpuEstimationPanel owner;

  EstimationAccumulator(CpuEstimationPanel owner, SnapshotDatabase session, IntLongMap times) {
    super(session);
    this.owner = owner;
    this.times = times;
  }

  @Override
  public boolean accept(int stl) {
    long old = times.get(stl);
    long accepted = tmpTimes.get(stl);
    if (old < accepted) {
      old = accepted;
      times.put(stl, accepted);
    }
    if (stl == 0) {
      return true;
    }
    accepted = old;
    int parentId = owner.session.getFrameParent(stl);
    tmpTimes.add(parentId, accepted);
    return true;
  }
}
