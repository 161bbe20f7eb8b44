/*
 * Finds, for each dominator key, the non-serializable objects reachable from serializable objects.
 * First, one progress-tracked pass selects candidate objects whose dominator is in the instance
 * index, leaving out arrays, class objects, collections, maps, enums and externalizable classes.
 * Each group is then walked with collectReferrers and SerializableReferenceFilter, and only groups
 * with a non-empty result become NonSerializableGroup chunks. Vanilla HPROF snapshots produce no
 * chunks.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.ExcludedReferences;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ReferenceFilter;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.writer.VmObjectReader;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class SerializableReferenceGrouper implements ChunkProvider {
    @NotNull
    private final ChunkEntry[] groups;

    public SerializableReferenceGrouper(@NotNull SnapshotObject nodes, boolean reportReferences) {
        HeapSnapshot graph = nodes.getSnapshot();
        if (graph.getSnapshotInfo().isVanillaHprof()) {
            // Returns before any scanning, leaving groups empty; SerializationInspection shows a
            // matching message in this case.
            groups = ChunkEntry.EMPTY_CHUNKS;
            return;
        }
        ProgressTracker progress = ProgressTracker.getCurrent();
        ExcludedReferences field = graph.getInstanceIndex();
        IntMap<IntArrayValue> map = new IntMap<>(1000, 1.0F);
        SnapshotObject supplier = graph.newObjectSet();
        SnapshotObject collectionSet = DominatorSets.getDominatedNodes(graph, graph.getClassIdOrThrow("java.util.Collection"));
        SnapshotObject mapSet = DominatorSets.getDominatedNodes(graph, graph.getClassIdOrThrow("java.util.Map"));
        int enumClass = graph.findClassId("java.lang.Enum");
        SnapshotObject enumSet;
        // findClassId returns 0 when there is no Enum class, and an empty set then makes the enum
        // check exclude nothing.
        if (enumClass == 0) {
            enumSet = graph.newObjectSet();
        } else {
            enumSet = DominatorSets.getDominatedNodes(graph, enumClass);
        }
        SnapshotObject externalizableClassIds = field.getExternalizableClassIds();
        // The candidate scan reports into 0–20 of the progress range, and the group walks into
        // 21–99, one step per group.
        progress.pushRange(0, 20);
        try {
            ProgressCounter counter = progress.createCounter(nodes);
            while (counter.advance()) {
                int obj = counter.getValue();
                int dominator = graph.getDominator(obj);
                // Objects whose dominator is in the collection, map, enum or externalizable sets
                // are left out as roots.
                if (field.contains(dominator) &&
                        !graph.isArrayObject(obj) &&
                        !graph.isClassObject(obj) &&
                        !collectionSet.contains(dominator) &&
                        !externalizableClassIds.contains(dominator) &&
                        !mapSet.contains(dominator) &&
                        !enumSet.contains(dominator)) {
                    CollectionUtils.getOrCreate(map, dominator, 2).add(obj);
                    // supplier records every candidate, so collectReferrers can avoid walking into
                    // another group's candidates.
                    supplier.add(obj);
                }
            }
        } finally {
            progress.popRange();
        }
        ProgressRange range = progress.createRange(21, 99, map.size());
        try {
            ArrayList<ChunkEntry> entries = new ArrayList<>();
            ReferenceFilter filter = new SerializableReferenceFilter(graph);
            IntObjectVisitor<IntArrayValue> agent;
            int nativeClassId;
            {
                // nativeClassId is computed once and shared by every group walk.
                nativeClassId = VmObjectReader.findHashSetPresentId(graph);
                agent = (dominator, ctx) -> {
                    int[] referring = collectReferrers(ctx.toArray(), field, supplier, graph, filter, reportReferences, nativeClassId);
                    // Groups whose walk finds nothing get no chunk, so the table shows only groups
                    // that have a result.
                    if (referring.length != 0) {
                        entries.add(new NonSerializableGroup(graph.getClass(dominator).getNode().getName(), referring, dominator, filter));
                    }
                    // Progress advances once per map entry, whether or not a chunk was added.
                    range.advance();
                    // Returning true lets forEachEntry continue to the next group.
                    return true;
                };
            }
            map.forEachEntry(agent);
            groups = ChunkEntry.toArray(entries);
        } finally {
            progress.popRange();
        }
    }

    // Walks the serializable objects reachable through accepted references and collects
    // the non-serializable objects they point to
    public static int[] collectReferrers(@NotNull int[] array, ExcludedReferences field, SnapshotObject supplier, HeapSnapshot graph, ReferenceFilter filter, boolean reportReferences, int nativeClassId) {
        // set holds every object already expanded, so cycles and shared objects are expanded only
        // once per call.
        SnapshotObject set = graph.newObjectSet();
        IntArrayValue processValue = new IntArrayValue();
        // processValue is the frontier being expanded and nextResult is a spare buffer; the two
        // swap roles every round, so no new lists are allocated.
        IntArrayValue nextResult = new IntArrayValue();
        processValue.add(array);

        // cast gathers the result; being a set, an object reached along several paths appears only
        // once.
        SnapshotObject cast = graph.newObjectSet();

        do {
            IntArrayValue newObjects = nextResult;
            // The spare buffer still holds the frontier from two rounds back, so it is cleared
            // before reuse.
            newObjects.clear();
            for (int i = processValue.size() - 1; i >= 0; i--) {
                int obj = processValue.get(i);
                if (!set.contains(obj)) {
                    set.add(obj);
                    // Only nodes the filter accepts have their slots scanned, though each object
                    // is still marked as visited.
                    if (filter.acceptsNode(obj)) {
                        for (int k = graph.getRefCount(obj) - 1; k >= 0; k--) {
                            int o2 = graph.getReference(obj, k);
                            // Null slots and slots that the filter rejects for this source are
                            // skipped.
                            if (o2 == 0 || !filter.acceptsEdge(obj, k)) {
                                continue;
                            }
                            // Serializable targets extend the walk and are never reported
                            // themselves.
                            if (field.isSerializable(graph.getDominator(o2))) {
                                // With reportReferences false, another candidate is not walked
                                // into, since its own group covers it.
                                if (!supplier.contains(o2) || reportReferences) {
                                    newObjects.add(o2);
                                }
                            } else if (nativeClassId != o2) {
                                cast.add(o2);
                            }
                        }
                    }
                }
            }
            // The walk stops once a round finds no serializable targets to expand.
            if (newObjects.isEmpty()) break;
            nextResult = processValue;
            processValue = newObjects;
        } while (true);

        return cast.toArray();
    }

    @Override
    public ChunkEntry[] getChunks() {
        return groups;
    }
}
