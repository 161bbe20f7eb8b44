/*
 * Picks hash map objects from a snapshot subset, scores each one, keeps the top ones and groups
 * them by dominator. computeStats walks each object whose class owner set is a PathStep and whose
 * size reaches minSize. Those that pass minMaxChunkSize go into a bounded list ranked by maximum
 * count. The kept ids are then grouped by dominator, their statistics are stored in chunkStats for
 * later lookups, and ChunkAdder turns each group into a MapChunk.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.RetainedSizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.ObjectCursor;
import com.alvero.collections.adapters.PathStep;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.r.retention.BoundedTopList;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtils;


final class DistributionChunks implements ChunkProvider {
    final ChunkEntry[] chunks;
    /**
     * Holds statistics for exactly the ids that end up in chunks, so lookups by those ids always
     * find an entry.
     */
    final IntMap<ChunkStats> chunkStats;

    public DistributionChunks(
            final HeapSnapshot heapSnapshot,
            final SnapshotObject snapshotObject,
            final int maxCount,
            final int minSize,
            final int minMaxChunkSize) {
        if (maxCount <= 0) {
            Asserts.fail();
        }
        if (minSize <= 0) {
            Asserts.fail();
        }
        this.chunkStats = new IntMap<>();
        // Capacity is maxCount, and each offer below carries the entry's maxSize as its rank.
        final BoundedTopList<ChunkStatsEntry> list = new BoundedTopList<>(maxCount);
        final ProgressCounter counter = ProgressTracker.getCurrent().iterate(snapshotObject);
        while (counter.advance()) {
            final int objectId = counter.getValue();
            final CollectionAdapter adapter = heapSnapshot.getClassOfObject(objectId).getOwnerSet();
            // Objects whose class owner set is not a PathStep cannot be walked and are skipped.
            if (!(adapter instanceof PathStep)) {
                continue;
            }
            final PathStep step = (PathStep) adapter;
            if (step.getSize(heapSnapshot, objectId) < minSize) {
                continue;
            }
            final ChunkStats computedStats = computeStats(heapSnapshot, objectId, step);
            // With minMaxChunkSize 2, a map whose values each have one referrer is dropped.
            if (computedStats == null || computedStats.maxSize < minMaxChunkSize) {
                continue;
            }
            final ChunkStatsEntry chunkStatsEntry = new ChunkStatsEntry(objectId, computedStats);
            list.offer(chunkStatsEntry, chunkStatsEntry.stats.maxSize);
        }
        final IntMap groups = new IntMap<>(1000, 1.0f);
        for (final ChunkStatsEntry topEntry : list) {
            final int objectId = topEntry.objectId;
            // The dominator is the group key, so maps under the same dominator form one chunk.
            CollectionUtils.getOrCreate(groups, heapSnapshot.getDominator(objectId), 2).add(objectId);
            this.chunkStats.put(objectId, topEntry.stats);
        }
        this.chunks = new ChunkEntry[groups.size()];
        groups.forEachEntry(new ChunkAdder(this, heapSnapshot));
    }

    private static ChunkStats computeStats(final HeapSnapshot heap, final int objectId, final PathStep step) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (step == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        int max = 0;
        int count = 0;
        int total = 0;
        final RetainedSizeCalculator statistics = heap.getStatistics();
        final ObjectCursor openCursor = step.openCursor(heap, objectId);
        // Each value from the cursor adds its referrer count to the total and is compared with the
        // running maximum. Example: counts 1, 1, 2 and 4 give a total of 8, an average of 2.0 and
        // a max of 4.
        while (openCursor.advance()) {
            final int value = openCursor.getValue();
            if (value == 0) {
                Asserts.fail();
            }
            final int referrerCount = statistics.getReferrerCount(value);
            ++count;
            total += referrerCount;
            max = Math.max(max, referrerCount);
        }
        // An empty walk gives null, which the caller treats as not matching.
        if (count == 0) {
            return null;
        }
        return new ChunkStats(total / (double) count, max);
    }

    @Override
    public ChunkEntry[] getChunks() {
        return this.chunks;
    }
}
