/*
 * Scans the given nodes, counts each non-class object's reference slots that point back to the
 * object itself, and keeps objects with at least one such slot. The resulting map is turned into
 * chunks by SelfReferenceCollector. countBackReferences is also used by the results table and its
 * row bars to compute per-object counts.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;

/**
 * Collects objects with at least one reference slot pointing to themselves. Groups are keyed by
 * the object's class id, heap.getDominator(obj), which the collector passes on.
 */
final class SelfReferenceGrouper implements ChunkProvider {

    final ChunkEntry[] groups;

    public SelfReferenceGrouper(HeapSnapshot heap, SnapshotObject nodes) {
        IntMap<IntArrayValue> map = new IntMap<>(1000, 1.0F);
        ProgressCounter counter = ProgressTracker.getCurrent().createCounter(nodes);
        while (counter.advance()) {
            int obj = counter.getValue();
            // Class objects are skipped entirely, so they never appear in any group.
            if (heap.isClassObject(obj)) {
                continue;
            }
            int c = countBackReferences(heap, obj);
            if (c > 0) {
                // getOrCreate supplies the per-key list, created with capacity 2 when absent.
                CollectionUtils.getOrCreate(map, heap.getDominator(obj), 2).add(obj);
            }
        }
        groups = new ChunkEntry[map.size()];
        map.forEachEntry(new SelfReferenceCollector(this, heap));
    }

    public static int countBackReferences(HeapSnapshot graph, int obj) {
        int fields;
        // When remapTable has a nonzero entry for the object, only slot 0 plus the class's
        // reference fields are scanned; otherwise every slot is scanned. For example, a class with
        // 3 reference fields gives fields = 4, so slots 1 to 3 are checked.
        if (graph.remapTable.get(obj) != 0) {
            fields = 1 + graph.getClassOfObject(obj).getRefFieldCount();
        } else {
            fields = graph.getRefCount(obj);
        }
        int refCount = 0;
        // Slot 0 is skipped, so only slots from 1 up to fields - 1 can count as self-references.
        for (int r = 1; r < fields; ++r) {
            if (graph.getReference(obj, r) == obj) {
                ++refCount;
            }
        }
        return refCount;
    }

    @Override
    public ChunkEntry[] getChunks() {
        return groups;
    }

}
