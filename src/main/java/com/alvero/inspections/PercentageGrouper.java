/*
 * Finds non-primitive arrays with at least minimumSize slots, of which at least minimumPercents
 * percent are null. It groups them by getDominator(obj) and converts each group into a ChunkEntry
 * through SparseArrayCollector. The static helpers count slots from index 1 on, because slot 0 is
 * never counted as an element.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;

final class PercentageGrouper implements ChunkProvider {

    final ChunkEntry[] groups;

    public PercentageGrouper(HeapSnapshot heap, SnapshotObject nodes, int minimumPercents, int minimumSize) {
        // minimumPercents must lie in 1..100; values outside that range reach Asserts.fail().
        if (minimumPercents <= 0) {
            Asserts.fail();
        }
        if (minimumPercents > 100) {
            Asserts.fail();
        }
        // The map is keyed by getDominator(obj), and each value lists the matching objects in scan
        // order.
        IntMap<IntArrayValue> map = new IntMap<>(1000, 1.0F);

        ProgressCounter counter = ProgressTracker.getCurrent().createCounter(nodes);
        while (counter.advance()) {
            int obj = counter.getValue();
            if (!matchesThreshold(heap, obj, minimumPercents, minimumSize)) {
                continue;
            }
            // The new list starts with capacity 2 and grows as more objects share a key.
            int clazz = heap.getDominator(obj);
            IntArrayValue consumer = map.get(clazz);
            if (consumer == null) {
                consumer = new IntArrayValue(2);
                map.put(clazz, consumer);
            }
            consumer.add(obj);
        }

        // The array is sized to the number of distinct keys; the collector fills it.
        groups = new ChunkEntry[map.size()];
        map.forEachEntry(new SparseArrayCollector(this, heap));
    }

    private static boolean matchesThreshold(HeapSnapshot graph, int obj, int minimumPercents, int minimumSize) {
        // The cheap type checks come first, so slots are counted only for non-primitive arrays.
        // Example: 10 slots with 4 nulls pass minimumSize 8 and minimumPercents 40.
        return graph.isArrayObject(obj) &&
                !graph.isPrimitiveArray(obj) &&
                countOutgoing(graph, obj) >= minimumSize &&
                percentRatio(graph, obj) >= minimumPercents;
    }

    static int countOutgoing(HeapSnapshot graph, int obj) {
        // Slot 0 is excluded, so an object with refCount 11 has 10 counted slots.
        return graph.getRefCount(obj) - 1;
    }

    public static int percentRatio(HeapSnapshot graph, int obj) {
        // The result is the null percentage of the counted slots; for example, 4 nulls out of 10
        // gives 40.
        return percent(countOutgoing(graph, obj), countNullReferences(graph, obj));
    }

    static int percent(long total, long part) {
        // A total of zero or less yields 0, which avoids division by zero. The multiplication is
        // done in long before truncating, so 100 * 3 / 7 gives 42.
        if (total <= 0) return 0;
        return (int) (100L * part / total);
    }

    static int weightedCount(HeapSnapshot graph, int foundSize) {
        // Null slots are weighted by pointer size, so 5 nulls with 8-byte pointers give 40. The
        // parameter is used as an object id.
        return countNullReferences(graph, foundSize) * graph.getPointerSize();
    }

    static int countNullReferences(HeapSnapshot graph, int obj) {
        int refCount = graph.getRefCount(obj);
        // For uniform arrays only slot 1 is sampled: if it is null, all refCount - 1 slots count
        // as null, otherwise none do.
        if (refCount > 0 && graph.isUniformArray(obj)) {
            if (graph.getReference(obj, 1) == 0) {
                return refCount - 1;
            } else {
                return 0;
            }
        }
        int nulls = 0;
        // The loop starts at 1, so slot 0 never counts as a null.
        for (int i = 1; i < refCount; i++) {
            if (graph.getReference(obj, i) == 0) {
                nulls++;
            }
        }
        return nulls;
    }

    @Override
    public ChunkEntry[] getChunks() {
        return groups;
    }
}
