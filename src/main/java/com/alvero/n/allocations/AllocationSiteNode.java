/*
 * Describes one allocation site in the call tree and selects the objects allocated there. Frame
 * index 0 stands for the top level: all recorded objects, or only those of one thread when a
 * thread is given. Any other index names a frame, and that frame's method probe decides the text.
 * setSelection marks the frames reachable from this site in the snapshot's allocation map, filters
 * the view set through that map and then releases the map.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

final class AllocationSiteNode implements DisplayItem {
    final AllocationGroupNode parent;
    private final int frameIndex;
    private final ProfileThread thread;

    public AllocationSiteNode(AllocationGroupNode parent, int frameIndex, ProfileThread thread) {
        this.parent = parent;
        this.frameIndex = frameIndex;
        this.thread = thread;
    }

    @Override
    public String getName() {
        // At the top level with no thread, the node covers every object that has allocation data.
        if (frameIndex == 0) {
            if (thread == null) {
                return "Objects with recorded allocations";
            }
            return "Allocated in thread '" + thread.getName() + "'";
        }
        MethodProbe probe = parent.snapshot.getFrameMethod(frameIndex);
        // Per-line probes are named after the location in the parent frame rather than after the
        // probe itself.
        if (probe.perLine) {
            return "Allocated in " + describeLocation();
        }
        return ProbeFactory.formatName(probe, false);
    }

    @Override
    public String getDescription() {
        if (frameIndex == 0) {
            if (thread == null) {
                return ("All objects with recorded allocation information");
            }
            return ("Objects allocated in thread '" + thread.getName() + "'");
        }
        MethodProbe probe = parent.snapshot.getFrameMethod(frameIndex);
        if (probe.perLine) {
            return ("Objects allocated in " + describeLocation());
        }
        return ProbeFactory.formatName(probe, true);
    }

    /**
     * Starts from the placeholder text and refines it using the parent frame's method. For a
     * native method it appends "(native)". Otherwise it appends the value from getExpandedCount
     * after a colon, but only when that value is positive: name "run" and 42 give "run:42".
     */
    private String describeLocation() {
        String location = "particular line";
        int parentFrameIndex = parent.snapshot.getFrameParent(frameIndex);
        MethodProbe parentProbe = parent.snapshot.getMethodOrNull(parentFrameIndex);
        if (parentProbe != null) {
            String name = parentProbe.getName();
            if (name != null) {
                if (parentProbe.isNative) {
                    location = name + " (native)";
                } else {
                    int line = parent.snapshot.getExpandedCount(frameIndex);
                    if (line > 0) {
                        location = name + ":" + line;
                    }
                }
            }
        }
        String br = location;
        if (br == null) throw new IllegalStateException("Method must not return null");
        return br;
    }

    @Override
    public void setSelection(SnapshotObject out) {
        if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        EventRef allocs = parent.snapshot.getAllocationMap();
        try {
            // The allocation map is released in the finally block even when marking or selection
            // throws.
            new AllocationVisitor(this, parent.snapshot, allocs).visitFrom(frameIndex);
            ProbeFactory.selectObjects(parent.viewSet, allocs, thread, out);
        } finally {
            parent.snapshot.releaseMarker(allocs);
        }
    }
}
