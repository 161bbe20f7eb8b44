/*
 * Static helpers that build and reshape EventRef sets of call tree frames. They fill a set with a
 * method's frames, widen it to whole subtrees or prune it to topmost frames, and pick the heap
 * objects allocated in those frames. Both tree passes work in a single ascending loop over the
 * table rows.
 */
package com.alvero.snapshot;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

/**
 * Builds frame sets of a snapshot's call tree from methods. The sets come from the snapshot's
 * marker pool; whoever gets one hands it back through SnapshotDatabase.releaseMarker.
 */
public final class ProbeFactory {
    private ProbeFactory() {
    }

    /**
     * The frames whose code point resolves to method. Only frames from the method's first to last
     * frame id are looked at, as SnapshotDatabase records them on load.
     */
    public static EventRef create(SnapshotDatabase db, MethodProbe method) {
        // When the first id is -1 the method has no recorded frames, and the set from
        // getAllocationMap is returned without being filled.
        EventRef frames = db.getAllocationMap();
        if (method.getFirstId() != -1) {
            db.collectRowsOf(frames, method.getId(), method.getFirstId(), method.getLastId());
        }
        return frames;
    }

    /**
     * Marks in frames the frames whose code point resolves to method, as create does.
     */
    public static void addMethodFrames(SnapshotDatabase db, MethodProbe method, EventRef frames) {
        // Unlike create, this marks a set the caller already holds, so the frames of several
        // methods can be gathered into one set.
        if (method.getFirstId() != -1) {
            db.collectRowsOf(frames, method.getId(), method.getFirstId(), method.getLastId());
        }
    }

    /**
     * Adds to result every object of objects that was allocated in a frame of frames and, when
     * thread is given, in that thread.
     */
    public static void selectObjects(SnapshotObject objects, EventRef frames, ProfileThread thread, SnapshotObject result) {
        HeapSnapshot heap = objects.getSnapshot();
        SnapshotDatabase db = heap.getSnapshotInfo();
        BitIterator it = objects.bitIterator();
        while (it.advance()) {
            int obj = it.getCurrent();
            // Objects with no recorded allocation frame are skipped before getAllocatorFrame is
            // asked.
            if (!heap.hasAllocatorFrame(obj) || !frames.isMarked(heap.getAllocatorFrame(obj))) {
                continue;
            }
            // The allocating thread is found through getClassRef on the object's Trn value and
            // compared with thread by id.
            if (thread != null && thread.id != db.getClassRef(heap.getAllocatorTrn(obj)).id) {
                continue;
            }
            result.add(obj);
        }
    }

    /**
     * Adds to frames every frame below a frame in it. A parent frame has a lower id than its
     * children, so one pass in id order reaches whole subtrees.
     */
    public static void addDescendants(SnapshotDatabase db, EventRef frames) {
        int count = db.getTableRowCount();
        // The loop starts at 1, so row 0, the root, is never marked by this pass.
        for (int frame = 1; frame < count; frame++) {
            int parent = db.getFrameParent(frame);
            // parent > 0 keeps the root from spreading marks, so a set holding only frame 0 gains
            // nothing.
            if (parent > 0 && frames.isMarked(parent)) {
                frames.mark(frame);
            }
        }
    }

    /**
     * Keeps only the topmost frames of the set: a frame below another frame of the set is
     * unmarked, so summing the kept frames counts no time twice.
     */
    public static void acquire(SnapshotDatabase db, EventRef frames) {
        int count = db.getTableRowCount();
        // below[f] records that some ancestor of f is in the set, even after that ancestor was
        // cleared. With 1, 2 and 3 marked as a chain, 2 is cleared and below[2] clears 3 too.
        boolean[] below = new boolean[count];
        for (int frame = 1; frame < count; frame++) {
            int parent = db.getFrameParent(frame);
            if (parent > 0 && (below[parent] || frames.isMarked(parent))) {
                below[frame] = true;
                frames.clear(frame);
            }
        }
    }

    /**
     * Extends the set to whole subtrees, as addDescendants does.
     */
    public static void release(SnapshotDatabase db, EventRef frames) {
        addDescendants(db, frames);
    }

    /**
     * "Class.method" with the simple class name, or with full the qualified class name and the
     * parameter list.
     */
    public static String formatName(MethodProbe method, boolean full) {
        if (full) {
            // The full form appends the signature's name right after the method name, with no
            // separator.
            return method.getClassName().getName() + '.' + method.getName() + method.getSignature().getName();
        }
        return method.getClassName().getSimpleName() + '.' + method.getName();
    }
}
