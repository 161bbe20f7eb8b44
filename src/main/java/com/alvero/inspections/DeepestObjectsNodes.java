package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.r.retention.TopEntries;
import com.alvero.n.r.retention.TopEntry;
import com.alvero.util.CollectionUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps up to maxCount of the deepest objects in the set. They are grouped by depth to GC root and
 * class, with one chunk per group.
 */
final class DeepestObjectsNodes implements ChunkProvider {

    private final ChunkEntry[] chunks;

    /**
     * @param heap     a {@link HeapSnapshot} object.
     * @param objects  a {@link SnapshotObject} object.
     * @param maxCount a int.
     */
    public DeepestObjectsNodes(HeapSnapshot heap, SnapshotObject objects, int maxCount) {
        ProgressTracker tracker = ProgressTracker.getCurrent();
        TopEntries topEntries = new TopEntries(maxCount);
        // Progress is split: 0-79 scanning, 80-85 grouping, 86-99 building chunks. Each pushRange
        // is popped in finally, so a failure still leaves the tracker balanced.
        tracker.pushRange(0, 79);
        try {
            ProgressCounter counter = tracker.createCounter(objects);
            nextObject:
            while (counter.advance()) {
                int objectId = counter.getValue();
                int depth = heap.getDepthToGcRoot(objectId);
                // Objects with depth below 1 are never ranked.
                if (depth < 1) {
                    continue;
                }
                int refCount = heap.getRefCount(objectId);

                // skip objects that reference a deeper object of the same set
                for (int index = 0; index < refCount; ++index) {
                    int referenced = heap.getReference(objectId, index);
                    // Reference id 0 is ignored. Only the deepest end of a chain inside the set is
                    // kept. For A(depth 3) -> B(4) -> C(5), A and B are skipped and only C is
                    // ranked.
                    if (referenced != 0
                            && objects.contains(referenced)
                            && heap.getDepthToGcRoot(referenced) > depth) {
                        continue nextObject;
                    }
                }

                topEntries.add(objectId, depth);
            }
        } finally {
            tracker.popRange();
        }

        tracker.pushRange(80, 85);
        HashMap groups = new HashMap<>();

        try {
            for (TopEntry entry : topEntries.getEntries()) {
                int objectId = entry.nodeId;
                // Objects with equal depth and equal class share one GroupKey. getDominator gives
                // the class id, which the chunk loop below names.
                CollectionUtils.getOrCreate(groups, new GroupKey(heap.getDepthToGcRoot(objectId), heap.getDominator(objectId))).add(objectId);
            }
        } finally {
            tracker.popRange();
        }

        tracker.pushRange(86, 99);

        try {
            // Chunks are filled in HashMap iteration order, not sorted by depth.
            this.chunks = new ChunkEntry[groups.size()];
            int index = 0;

            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                tracker.setProgress((long) index, (long) groups.size());
                int[] objectIds = ((IntArrayValue) entry.getValue()).toArray();
                // Every id in a group has the same depth, so the first id gives the group's
                // distance.
                chunks[index++] = new DeepestObjectGroup(
                        heap.getClass(((GroupKey) entry.getKey()).classId).getNode().getName(), objectIds,
                        heap.getDepthToGcRoot(objectIds[0]));
            }

        } finally {
            tracker.popRange();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChunkEntry[] getChunks() {
        return chunks;
    }
}
