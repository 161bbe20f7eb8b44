/*
 * Graph walker that raises each visited frame's extra value in one thread's data to at least the
 * sum of its direct children's extras, so a caller frame covers what is recorded below it.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;

class BlockerPropagator extends GraphWalker {
    final SnapshotDatabase graph;
    final ProfileThread times;
    final MonitorStats owner;

    BlockerPropagator(final MonitorStats stats, final SnapshotDatabase profile, final SnapshotDatabase graph, final ProfileThread times) {
        super(profile);
        this.owner = stats;
        this.graph = graph;
        this.times = times;
    }

    @Override
    public boolean accept(final int currentFrame) {
        // a frame's value is raised to at least the sum of its children's values
        long childrenSum = 0L;
        // Example: children holding 30 and 12 raise a frame holding 20 to 42, while a frame
        // holding 50 keeps 50. The method always returns true, so the walk goes on.
        for (int frame = this.graph.getFrameFirstChild(currentFrame); frame != -1; frame = this.graph.getFrameNextSibling(frame)) {
            childrenSum += this.times.getExtra(frame);
        }
        if (childrenSum > this.times.getExtra(currentFrame)) {
            this.times.setExtra(currentFrame, childrenSum);
        }
        return true;
    }
}
