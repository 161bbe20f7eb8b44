/*
 * Builds the result chunks for the non-zero-based arrays inspection, all inside the constructor.
 * It walks object ids from a progress counter, keeps those found in the heap's referrers set, and
 * buckets them by dominator id in an int map. Each bucket then becomes one ArrayGroup through
 * ArrayCollector, and getChunks returns that fixed array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;

final class NonZeroBasedArrayGroups implements ChunkProvider {

    final ChunkEntry[] groups;

    public NonZeroBasedArrayGroups(HeapSnapshot heap, SnapshotObject progressCompletionArgument) {
        IntMap resultMap = new IntMap<>(100, 1.0F);
        ProgressTracker progress = ProgressTracker.getCurrent();
        ProgressCounter counter = progress.createCounter(progressCompletionArgument);

        int objectId;
        while(counter.advance()) {
            objectId = counter.getValue();

            if(heap.referrers.contains(objectId)) {
                // Adds the id to the list for its dominator, creating the list when that dominator
                // is first seen.
                CollectionUtils.getOrCreate(resultMap, heap.getDominator(objectId), 2).add(objectId);
            }
        }

        // The array is sized from the map before the visit, because ArrayCollector writes one slot
        // per entry by index.
        this.groups = new ChunkEntry[resultMap.size()];
        resultMap.forEachEntry(new ArrayCollector(this, heap));
    }

    @Override
    public ChunkEntry[] getChunks() {
        return this.groups;
    }
}
