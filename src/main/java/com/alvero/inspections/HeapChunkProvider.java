/*
 * Collects objects that sit at least maxValue steps from a GC root and groups them by dominator.
 * The depth query runs first in its own progress range, then the subset is scanned in a second
 * range. HeapChunkFiller then turns each group into a chunk.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;


final class HeapChunkProvider implements ChunkProvider {
    final ChunkEntry[] chunks;

    public HeapChunkProvider(final HeapSnapshot heapSnapshot, final SnapshotObject snapshotObject, final int maxValue) {
        final IntMap groups = new IntMap<>();
        final ProgressTracker tracker = ProgressTracker.getCurrent();
        // First 70 percent of progress. Each range is popped in finally, so an exception still
        // leaves the tracker balanced.
        tracker.pushRange(0, 70);
        try {
            // Queried once up front so its cost is reported in its own progress range
            heapSnapshot.getDepthToRoot(1);
        } finally {
            tracker.popRange();
        }
        tracker.pushRange(70, 90);
        try {
            final ProgressCounter counter = tracker.iterate(snapshotObject);
            while (counter.advance()) {
                final int objectId = counter.getValue();
                // Class objects are never grouped. Example: with maxValue 10, an object at depth
                // 12 is kept and one at depth 9 is not.
                if (!heapSnapshot.isClassObject(objectId)) {
                    if (heapSnapshot.getDepthToRoot(objectId) >= maxValue) {
                        CollectionUtils.getOrCreate(groups, heapSnapshot.getDominator(objectId)).add(objectId);
                    }
                }
            }
        } finally {
            tracker.popRange();
        }
        this.chunks = new ChunkEntry[groups.size()];
        groups.forEachEntry(new HeapChunkFiller(this, heapSnapshot));
    }

    @Override
    public ChunkEntry[] getChunks() {
        return this.chunks;
    }
}
