/*
 * Precomputes, for a heap snapshot, per-dominator object counts and shallow sizes split by root
 * type. There is a direct variant and a variant that spreads each size through the graph. The
 * constructor walks every object once and then computes referrer counts, and the count and size
 * getters only read these tables. Retained sizes and reachable counts are computed on demand and
 * cached with 0 meaning absent, so real zeros are stored as -1.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntSet;
import com.alvero.snapshot.BitIterator;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.ObjectCursor;
import com.alvero.collections.adapters.PathStep;

public final class RetainedSizeCalculator {
    private final IntCounterMap[] counts;
    private final IntCounterMap[] countsFiltered;
    private final IntLongMap[] sizes;
    private final IntLongMap[] sizesFiltered;
    private final IntLongMap pathSizes;
    /**
     * Holds each referrer's count in a byte where it fits; see SmallCountStore.
     */
    private final SmallCountStore referrerCounts;
    private final IntCounterMap sharedCounts;

    private final HeapSnapshot graph;

    public RetainedSizeCalculator(HeapSnapshot graph) {
        if (graph == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        pathSizes = new IntLongMap();
        referrerCounts = new SmallCountStore();
        sharedCounts = new IntCounterMap();
        this.graph = graph;

        ProgressTracker progress = ProgressTracker.getCurrent();
        IntSet visited = new IntSet();

        // The number of root ids only sets the initial size of the maps.
        int[] objs = graph.getRootIds();
        counts = new IntCounterMap[]{
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F)
        };

        // The maps are indexed by the ordinal of a Reachability value, so each array needs exactly
        // one map per constant.
        Asserts.assertEqual(counts.length, Reachability.values().length);

        countsFiltered = new IntCounterMap[]{
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F),
                new IntCounterMap(objs.length, 1F)
        };

        Asserts.assertEqual(countsFiltered.length, Reachability.values().length);

        sizes = new IntLongMap[]{
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F)
        };

        Asserts.assertEqual(sizes.length, Reachability.values().length);

        sizesFiltered = new IntLongMap[]{
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F),
                new IntLongMap(objs.length, 1F)
        };
        Asserts.assertEqual(sizesFiltered.length, Reachability.values().length);

        // The object pass covers 0 to 90 of the progress range; popRange in finally restores the
        // outer range even when the pass throws.
        progress.pushRange(0, 90);
        try {
            ProgressCounter objectsCounter = progress.createCounter(graph.getAllObjects());
            while (objectsCounter.advance()) {
                int oid = objectsCounter.getValue();
                int domId = graph.getDominator(oid);
                int reachability = graph.getRootType(oid).ordinal();
                // Every object adds 1 and its shallow size to its dominator's entry under its own
                // root type.
                counts[reachability].add(domId, 1);
                long shallow = graph.getShallowSize(oid);
                sizes[reachability].add(domId, shallow);
                // visited is reused across objects, so it is cleared to let each object's walk
                // reach every id again.
                visited.clear();
                accumulate(domId, countsFiltered[reachability], shallow, sizesFiltered[reachability], visited, graph);
            }
        } finally {
            progress.popRange();
        }
        computeReferrerCounts();
        progress.setProgress(95);
    }

    private void accumulate(int objectId, IntCounterMap count, long shallowSize, IntLongMap size, IntSet visited, HeapSnapshot graph) {
        // The visited set stops cycles and keeps any id from receiving one object's size twice.
        if (visited.contains(objectId)) return;

        visited.add(objectId);
        count.add(objectId, 1);
        size.add(objectId, shallowSize);
        // Example: if D's class has super S and references S and R, the walk adds the size to D,
        // then to S and whatever S leads to, then to R, skipping S the second time.
        ClassDescriptor classObject = graph.getClass(objectId);
        int parentId = classObject.getSuperIndex();
        if (parentId != 0) {
            accumulate(parentId, count, shallowSize, size, visited, graph);
        }
        // References are visited from the last position to the first.
        for (int pos = classObject.getReferenceCount() - 1; pos >= 0; pos--) {
            int refId = classObject.getReferenceIndex(pos);
            accumulate(refId, count, shallowSize, size, visited, graph);
        }
    }

    public int getCount(int objectId, boolean includeWeak, Reachability reachability) {
        if (objectId == 0) Asserts.fail();
        // includeWeak selects the spread tables built by accumulate; otherwise the direct
        // per-dominator tables are used.
        if (includeWeak) {
            return countsFiltered[reachability.ordinal()].get(objectId);
        } else {
            return counts[reachability.ordinal()].get(objectId);
        }
    }

    public long getSize(int objectId, boolean includeWeak, Reachability reachability) {
        if (objectId == 0) Asserts.fail();
        if (includeWeak) {
            return sizesFiltered[reachability.ordinal()].get(objectId);
        } else {
            return sizes[reachability.ordinal()].get(objectId);
        }
    }

    /**
     * A cache value of 0 means not computed, so a real result of 0 is kept as -1:
     * zeroToNegOneLong(0) is -1 and negToZeroLong(-1) is 0. Later calls then skip countZeroElements.
     */
    public long getRetainedSize(int id) {
        long cached = pathSizes.get(id);

        if (cached != 0) {
            return negToZeroLong(cached);
        }
        long value = graph.countZeroElements(id);
        pathSizes.put(id, zeroToNegOneLong(value));
        return value;
    }

    public int getReferrerCount(int objectId) {
        return referrerCounts.getValue(objectId);
    }

    private void computeReferrerCounts() {
        HeapSnapshot graph = this.graph;
        BitIterator cur = graph.getAllObjects().iterator();
        while (cur.advance()) {
            int oid = cur.getCurrent();
            CollectionAdapter itor = graph.getClassOfObject(oid).getOwnerSet();
            // Only owner sets that are PathStep instances are examined; other objects contribute
            // nothing.
            if (!(itor instanceof PathStep)) continue;

            PathStep path = (PathStep) itor;
            int sum = 0;
            ObjectCursor I = path.openCursor(graph, oid);
            while (I.advance()) {
                int referrerId = I.getValue();
                if (referrerId == 0) continue;

                CollectionAdapter otherAdapter = graph.getClassOfObject(referrerId).getOwnerSet();
                if (otherAdapter == null) continue;

                int size = 0;
                ObjectCursor I2 = otherAdapter.iterator(graph, referrerId);
                while (I2.advance()) {
                    size++;
                }
                // A referrer reached from several objects is recounted each time and keeps the
                // last count written.
                referrerCounts.setValue(referrerId, size);
                sum += size;
            }
            // When the path matches empty, the total is stored for oid, so countReachable can
            // return it without iterating.
            if (path.matchesEmpty()) {
                sharedCounts.put(oid, zeroToNegOne(sum));
            }
        }
    }

    /**
     * Count the number of nodes in a given path match result. Uses
     * sharedCounts to avoid recomputation.
     */
    public int countReachable(HeapSnapshot graph, CollectionAdapter adapter, int objectId) {
        if (graph == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (adapter == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // The cache is keyed by objectId alone, so once an id has a value, whether from
        // computeReferrerCounts or an earlier call, that value is returned for any adapter.
        int result = sharedCounts.get(objectId);
        if (result != 0) return negToZero(result);

        int size = 0;
        ObjectCursor I = adapter.iterator(graph, objectId);
        while (I.advance()) {
            size++;
        }
        sharedCounts.put(objectId, zeroToNegOne(size));
        return size;
    }

    // 0 -> -1
    private static int zeroToNegOne(int size) {
        if (size < 0) Asserts.fail();
        // Example: 0 becomes -1 and 7 stays 7; negative input is rejected through Asserts.fail.
        return size == 0 ? -1 : size;
    }

    // -1 -> 0
    private static int negToZero(int size) {
        // Example: a stored -1 reads back as 0.
        return size < 0 ? 0 : size;
    }

    private static long zeroToNegOneLong(long size) {
        if (size < 0) Asserts.fail();
        return size == 0 ? -1 : size;
    }

    private static long negToZeroLong(long cached) {
        return cached < 0 ? 0 : cached;
    }

}
