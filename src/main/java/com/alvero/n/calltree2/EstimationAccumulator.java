package com.alvero.n.calltree2;

import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.SnapshotDatabase;

/**
 * Compares each frame's stored time with what its children passed up, keeps the larger in times,
 * and passes that value on to the parent.
 */
class EstimationAccumulator extends GraphWalker {
  final a.a.aj tmpTimes = new a.a.aj();
  final a.a.aj times;
  final CpuEstimationPanel owner;

  EstimationAccumulator(CpuEstimationPanel owner, SnapshotDatabase session, a.a.aj times) {
    super(session);
    this.owner = owner;
    this.times = times;
  }

  @Override
  public boolean accept(int stl) {
    long old = times.e(stl);
    long accepted = tmpTimes.e(stl);
    if (old < accepted) {
      old = accepted;
      times.a(stl, accepted);
    }
    // Frame 0 passes nothing upward.
    if (stl == 0) {
      return true;
    }
    accepted = old;
    int parentId = owner.session.getFrameParent(stl);
    tmpTimes.b(parentId, accepted);
    return true;
  }
}
