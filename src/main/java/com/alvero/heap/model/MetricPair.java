/*
 * Builds a matching object-count metric and shallow-size metric over the frames of the allocation
 * tree for a set of heap objects. If the set reports isFull(), the per-frame arrays come from the
 * snapshot's alloc arrays. If it reports isRoot(), they come from its live arrays. Otherwise they
 * are computed here by walking each object's allocator frame up to the root. When forClassTree is
 * set, each metric also gets a map from thread id to per-frame values; without it, valueFor
 * throws. The three getters return the same two metric instances in different orders.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.collections.IntLongMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MetricPair {
    
    private final ObjectCountMetric objectCount;
    private final ShallowSizeMetric shallowSize;

    public MetricPair(@NotNull SnapshotObject allObjects, boolean forClassTree) {
        HeapSnapshot snapshot = allObjects.getSnapshot();
        SnapshotDatabase sd = snapshot.getSnapshotInfo();
        // One array entry per table row, indexed by frame.
        int tableSize = sd.getTableRowCount();

        // These maps stay null unless a class tree is requested, and null makes both metrics
        // reject valueFor.
        IntMap<IntLongMap> values = null;
        IntMap<IntLongMap> totalValues = null;

        if (forClassTree) {
            values = new IntMap<>();
            totalValues = new IntMap<>();
        }
        long[] objectCountValues;
        long[] shallowSizeValues;

        if (allObjects.isFull()) {
            objectCountValues = snapshot.getAllocCounts();
            shallowSizeValues = snapshot.getAllocBytes();

            if (forClassTree) {
                for (ProfileThread pt : snapshot.getSnapshotInfo().getExtThreads()) {
                    // In the full case the per-thread maps are taken directly from each extended
                    // thread. blockedTimes feeds the count metric and samples feeds the size
                    // metric.
                    totalValues.put(pt.id, pt.blockedTimes);
                    values.put(pt.id, pt.samples);
                }
            }
        } else {
            if (allObjects.isRoot()) {
                objectCountValues = snapshot.getLiveCounts();
                shallowSizeValues = snapshot.getLiveBytes();

                if (forClassTree) {
                    for (ProfileThread pt : snapshot.getSnapshotInfo().getExtThreads()) {
                        // For a root set, allocations feeds the count metric and waitTimes feeds
                        // the size metric.
                        totalValues.put(pt.id, pt.allocations);
                        values.put(pt.id, pt.waitTimes);
                    }
                }
            } else {
                objectCountValues = new long[tableSize];
                shallowSizeValues = new long[tableSize];

                // Argument order matters. fillCounts fills its fifth parameter with per-thread
                // counts and its sixth with per-thread sizes. So totalValues ends up with counts,
                // which matches the count metric, and values ends up with sizes.
                fillCounts(allObjects, objectCountValues, shallowSizeValues, totalValues, values);
            }
        }

        objectCount = new ObjectCountMetric(snapshot, objectCountValues, totalValues);
        shallowSize = new ShallowSizeMetric(snapshot, shallowSizeValues, values);
    }

    /**
     * For each object with an allocator frame, adds 1 and its shallow size to that frame and every
     * ancestor, giving inclusive per-frame totals. For example, a 24-byte object allocated in
     * frame 7, whose parent is 2 and whose grandparent is -1, adds 1 and 24 at indexes 7 and 2.
     */
    private static void fillCounts(@NotNull SnapshotObject allObjects, long[] values, long[] totalValues, @Nullable IntMap<IntLongMap> valuesByClass, @Nullable IntMap<IntLongMap> totalValuesByClass) {
        HeapSnapshot snapshot = allObjects.getSnapshot();
        SnapshotDatabase sd = snapshot.getSnapshotInfo();
        int tableSize = sd.getTableRowCount();

        for (BitIterator i = allObjects.iterator(); i.advance(); ) {
            int objIndex = i.getCurrent();
            if (snapshot.hasAllocatorFrame(objIndex)) {
                int trn = snapshot.getAllocatorTrn(objIndex);
                // Objects are grouped by the id from getClassRef of their allocator trn. The
                // metrics' valueFor later looks this id up as ProfileThread.id.
                int pti = sd.getClassRef(trn).id;

                IntLongMap byClassValues = null;
                // The per-id maps are created on first use, one for each id seen.
                if (valuesByClass != null) {
                    byClassValues = valuesByClass.get(pti);
                    if (byClassValues == null)
                        valuesByClass.put(pti, byClassValues = new IntLongMap());
                }

                IntLongMap byClassTotalValues = null;
                if (totalValuesByClass != null) {
                    byClassTotalValues = totalValuesByClass.get(pti);
                    if (byClassTotalValues == null)
                        totalValuesByClass.put(pti, byClassTotalValues = new IntLongMap());
                }

                long shallowSize = snapshot.getShallowSize(objIndex);
                int tfi = snapshot.getAllocatorFrame(objIndex);

                while (tfi != -1) {
                    values[tfi]++;
                    totalValues[tfi] += shallowSize;

                    if (byClassValues != null)
                        byClassValues.add(tfi, 1);

                    if (byClassTotalValues != null)
                        byClassTotalValues.add(tfi, shallowSize);

                    tfi = sd.getFrameParent(tfi);
                }
            }
        }
    }

    /**
     * Count first, then size.
     */
    public ProfileMetric[] getAscendingMetrics() {
        return new ProfileMetric[]{
                objectCount,
                shallowSize
        };
    }

    public ProfileMetric[] getDescendingMetrics() {
        return new ProfileMetric[]{
                shallowSize,
                objectCount
        };
    }

    /**
     * The two own-value columns follow the two inclusive metrics.
     */
    public ProfileMetric[] getAllMetrics() {
        return new ProfileMetric[]{
                objectCount,
                shallowSize,

                objectCount.createOwnColumn(),
                shallowSize.createOwnColumn()
        };
    }

}
