/*
 * Tree item for objects that carry no allocation record. Selecting it adds to the output set each
 * object in the group's view set whose loader entry has no allocator frame.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class NoAllocationNode implements DisplayItem {
    final AllocationGroupNode group;

    public NoAllocationNode(AllocationGroupNode snode) {
        group = snode;
    }

    @Override
    public String getName() {
        return "Objects without recorded allocations";
    }

    @Override
    public String getDescription() {
        return ("All objects without recorded allocation information");
    }

    @Override
    public void setSelection(SnapshotObject out) {
        if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Each object is tested against the loader info in turn, so the cost grows with the size
        // of the view set.
        HeapSnapshot loader = group.snapshot.requireLoaderInfo();
        BitIterator it = group.viewSet.iterator();
        while (it.advance()) {
            int obj = it.getCurrent();
            if (!loader.hasAllocatorFrame(obj)) {
                out.add(obj);
            }
        }
    }
}
