/*
 * Walks the snapshot graph, marks every visited node except index 0 in the given event marker and
 * accepts each node it meets.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.SnapshotDatabase;

class AllocationVisitor extends GraphWalker {
    final AllocationSiteNode site;
    final EventRef tracker;

    AllocationVisitor(AllocationSiteNode site, SnapshotDatabase db, EventRef tracker) {
        super(db);
        this.site = site;
        this.tracker = tracker;
    }

    @Override
    public boolean accept(int nodeIndex) {
        // Index 0 is left unmarked.
        if (nodeIndex != 0) {
            tracker.mark(nodeIndex);
        }
        return true;
    }
}
