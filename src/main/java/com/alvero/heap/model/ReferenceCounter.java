/*
 * Counts, for each object index, how many references point to it from objects in the snapshot's
 * unreachable set, reporting progress during the scan. A static helper runs the same scan to clear
 * referenced objects from a set. A reference of 0 is skipped in both.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import org.jetbrains.annotations.NotNull;

final class ReferenceCounter {

    @NotNull
    final int[] referenceCounts;

    public ReferenceCounter(@NotNull HeapSnapshot snapshot) {
        SnapshotObject nonReachable = snapshot.getUnreachable();

        // The array is indexed by referenced object index, so every reference must be below
        // nonReachable.size().
        referenceCounts = new int[nonReachable.size()];

        ProgressCounter c = ProgressTracker.getCurrent().createCounter(nonReachable);

        while (c.advance()) {
            int value = c.getValue();
            int refCount = snapshot.getRefCount(value);

            for (int j = 0; j < refCount; j++) {
                int obj = snapshot.getReference(value, j);
                // A target referenced twice by the same object is counted twice.
                if (obj != 0)
                    referenceCounts[obj]++;
            }
        }
    }

    /**
     * Clears from obj every object referenced from its snapshot's unreachable set. Reference 0 is
     * skipped.
     */
    public static void clearReferenced(@NotNull SnapshotObject obj) {
        HeapSnapshot sn = obj.getSnapshot();
        SnapshotObject nonReachable = sn.getUnreachable();

        for (BitIterator i = nonReachable.iterator(); i.advance(); ) {
            int value = i.getCurrent();
            int refCount = sn.getRefCount(value);

            for (int j = 0; j < refCount; j++) {
                int ref = sn.getReference(value, j);
                if (ref != 0)
                    obj.clear(ref);
            }
        }
    }
}
