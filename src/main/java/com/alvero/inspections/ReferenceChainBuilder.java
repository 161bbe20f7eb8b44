/*
 * Groups objects of the given set that end up sharing one order from a DepthFirstOrderer, and
 * reports each large enough group as a DuplicateObjectsResult chunk. Objects are placed together
 * when buildPathEntry gives them equal keys. The constructor runs four progress phases in turn:
 * bucket every heap object by signature, run key-building passes, collect the input set by
 * assigned order, then filter by group size and wasted bytes. The orderer's state, the shared
 * Checksum and the outer-reference map carry data between phases, so that order is required.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Checksum;
import com.alvero.util.CollectionUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

final class ReferenceChainBuilder implements ChunkProvider {

    static final byte[] EMPTY = new byte[0];
    private final ChunkEntry[] chunks;
    final HeapSnapshot heap;

    /**
     * @param heap            a {@link HeapSnapshot} object.
     * @param objects         a {@link SnapshotObject} object.
     * @param minGroupSize    a int.
     * @param minRetainedSize a int.
     * @param maxDepth        a int.
     * @param referrersMode   a boolean.
     * @param onlyDefiners    a boolean.
     */
    public ReferenceChainBuilder(HeapSnapshot heap,
                                 SnapshotObject objects,
                                 int minGroupSize,
                                 int minRetainedSize,
                                 int maxDepth,
                                 boolean referrersMode,
                                 boolean onlyDefiners) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (objects == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.heap = heap;
        DepthFirstOrderer orderer = new DepthFirstOrderer(heap, objects);
        // Built only in referrersMode; when it is null, buildPathEntry attaches no outer flags to
        // any object.
        IntMap<BooleanFlags> outerReferences = referrersMode ? new IntMap<>() : null;
        ProgressTracker tracker = ProgressTracker.getCurrent();
        tracker.pushRange(1, 5);

        try {
            HashMap signatureGroups = new HashMap(10000, 1.0F);
            boolean offsetChecked = heap.getSnapshotInfo().isVanillaHprof();
            ProgressCounter allObjects = tracker.createCounter(heap.getAllObjects());

            while (allObjects.advance()) {
                int objectId = allObjects.getValue();
                // Unless the snapshot reports vanilla hprof, an unreachable object whose class has
                // instance fields is marked ordered at once and never enters a signature bucket.
                if (!offsetChecked
                        && heap.getRootType(objectId) == Reachability.UNREACHABLE
                        && heap.getClassOfObject(objectId).getInstanceFieldCount() > 0) {
                    orderer.markOrdered(objectId);
                    continue;
                }
                boolean classObject = heap.isClassObject(objectId);
                // Class objects and class loaders skip signature grouping and are marked ordered
                // here instead.
                if (!classObject && !heap.isClassLoader(objectId)) {
                    CollectionUtils.getOrCreate(signatureGroups, new ObjectSignature(heap, objectId), 2)
                            .add(objectId);
                    continue;
                }
                orderer.markOrdered(objectId);
                // In referrersMode, a class object whose class has this$ fields gets its flags
                // stored under its own id. That is the id buildPathEntry later looks up through
                // getDominator.
                if (referrersMode && classObject) {
                    BooleanFlags flags = findOuterReferences(heap, objectId);
                    if (flags != null) {
                        outerReferences.put(objectId, flags);
                    }
                }
            }

            // A signature held by only one object is passed to the orderer now, before any key is
            // built.
            for (IntArrayValue group : (Collection<IntArrayValue>) signatureGroups.values()) {
                if (group.size() == 1) {
                    orderer.visit(group);
                }
            }
        } finally {
            tracker.popRange();
        }

        Checksum checksum = new Checksum();
        ProgressRange orderRange = tracker.createRange(5, 90, orderer.visitedSet.count());

        try {
            int previousCount = 0;

            // Runs at most maxDepth passes and stops early once the orderer reports nothing
            // remaining. With maxDepth below 1, no pass runs and no keys are built.
            for (int depth = 1; depth <= maxDepth && orderer.remainingCount > 0; ++depth) {
                tracker.tick();
                int count = orderer.visitedSet.count();
                boolean firstPass = depth == 1;
                // A pass is last when it reaches maxDepth or when the visitedSet count equals the
                // count seen by the previous pass. previousCount starts at 0, so an empty
                // visitedSet makes depth 1 both the first and the last pass.
                boolean lastPass = depth == maxDepth || count == previousCount;
                previousCount = count;
                // A new map is made each pass, so only keys built in the same pass can be grouped
                // together.
                HashMap entryGroups = new HashMap(count, 1.0F);
                BitIterator iterator = orderer.visitedSet.iterator();

                while (iterator.advance()) {
                    int objectId = iterator.getCurrent();
                    DuplicateGroupKey key =
                            buildPathEntry(objectId, firstPass, lastPass, orderer, checksum, outerReferences);
                    // Null comes only from a pass that is not the last. Such an object waits for a
                    // later pass and does not advance progress, so on the last pass every object
                    // is grouped.
                    if (key == null) {
                        continue;
                    }
                    CollectionUtils.getOrCreate(entryGroups, key, 2).add(objectId);
                    orderRange.advance();
                }

                // Groups reach the orderer only after the whole pass, so the keys of one pass see
                // only orders assigned by earlier passes.
                for (IntArrayValue group : (Collection<IntArrayValue>) entryGroups.values()) {
                    orderer.visit(group);
                }

                if (lastPass) {
                    break;
                }
            }
        } finally {
            tracker.popRange();
        }

        IntMap groupsByOrder = new IntMap<>();
        tracker.pushRange(90, 94);

        try {
            ProgressCounter counter = tracker.createCounter(objects);

            while (counter.advance()) {
                int objectId = counter.getValue();
                int order = orderer.getOrder(objectId);
                // Order 0 counts as unordered, as in buildPathEntry. Orders absent from visitedMap
                // are skipped as well.
                if (order == 0 || !orderer.visitedMap.contains(order)) {
                    continue;
                }
                CollectionUtils.getOrCreate(groupsByOrder, order, 2).add(objectId);
            }
        } finally {
            tracker.popRange();
        }

        ArrayList results = new ArrayList(groupsByOrder.size());
        ProgressRange resultRange = tracker.createRange(94, 100, groupsByOrder.size());

        try {
            orderer.visitedMap.forEach(
                    order -> {
                        IntArrayValue group = (IntArrayValue) groupsByOrder.remove(order);
                        if (group != null && group.size() >= minGroupSize) {
                            // Progress counts every group that passes the size check, including
                            // ones the wasted-bytes check then drops.
                            resultRange.advance();
                            int[] objectIds = group.toArray();
                            // Wasted bytes assume every member retains as much as the first and
                            // count all members but one. For example, 4 objects retaining 100
                            // bytes each give 100 * 3 = 300.
                            long wasted = heap.getRetainedSize(group.get(0)) * (group.size() - 1);
                            if (wasted < minRetainedSize) {
                                return true;
                            }
                            results.add(new DuplicateObjectsResult(heap, objectIds, wasted));
                            return true;
                        }
                        return true;
                    });
        } finally {
            tracker.popRange();
        }

        this.chunks = ChunkEntry.toArray(results);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChunkEntry[] getChunks() {
        return chunks;
    }

    /**
     * Returns flags only for a class that has at least one instance field and a $ in its name,
     * marking fields whose names start with this$. It returns null when that test fails or no
     * field matches. Fields [this$0, count] give flags {true, false}.
     */
    private static BooleanFlags findOuterReferences(HeapSnapshot heap, int classObjectId) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassDescriptor descriptor = heap.getClass(classObjectId);
            int fieldCount = descriptor.getInstanceFieldCount();
            if (fieldCount < 1) {
                return null;
            } else if (!descriptor.getName().contains("$")) {
                return null;
            } else {
                boolean[] outerFields = new boolean[fieldCount];
                boolean found = false;

                for (int index = 0; index < fieldCount; ++index) {
                    if (descriptor.getFieldName(index).startsWith("this$")) {
                        found = true;
                        outerFields[index] = true;
                    }
                }

                return found ? new BooleanFlags(outerFields) : null;
            }
        }
    }

    /**
     * Builds the grouping key for one object from its class, CRC32, array length and an encoded
     * list of its references. It returns null when the object must wait for a later pass.
     */
    public DuplicateGroupKey buildPathEntry(
            int objectId,
            boolean firstPass,
            boolean lastPass,
            DepthFirstOrderer orderer,
            Checksum checksum,
            IntMap<BooleanFlags> outerReferences) {
        if (orderer == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        if (checksum == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        HeapSnapshot heap = this.heap;
        long arrayLength;
        int classId;
        BooleanFlags outerFlags;
        // Arrays take their class from the class node's index and never use outer flags. Other
        // objects take it from getDominator and, in referrersMode, look up the flags stored for
        // that class.
        if (heap.isArrayObject(objectId)) {
            arrayLength = heap.getArrayLengthTotal(objectId);
            classId = heap.getClassOfObject(objectId).getNode().nodeIndex(heap);
            outerFlags = null;
        } else {
            arrayLength = 0L;
            classId = heap.getDominator(objectId);
            outerFlags = outerReferences == null ? null : outerReferences.get(classId);
        }

        // One Checksum instance serves every call, so it must be cleared before this object's
        // values are added.
        checksum.reset();
        // Slot 0 is left out, and the loop reads slot 1 + index, so field flag i lines up with
        // reference slot i + 1.
        int refCount = heap.getRefCount(objectId) - 1;
        int[] references;
        // An object with no further references gets a null list and can be keyed on any pass,
        // including the first.
        if (refCount == 0) {
            references = null;
        } else {
            // On the first of several passes, only objects without references are keyed; the rest
            // wait.
            if (firstPass && !lastPass) {
                return null;
            }

            // For a uniform array longer than one element, only its first reference enters the
            // key, whatever the length.
            if (arrayLength > 1L && heap.isUniformArray(objectId)) {
                refCount = 1;
            }

            references = new int[refCount];
            for (int index = 0; index < refCount; index++) {
                // -2 marks an outer instance reference, -1 a reference to the object itself
                if (outerFlags != null && outerFlags.isSet(index)) {
                    references[index] = -2;
                    checksum.add(-2);
                } else {
                    int referenced = heap.getReference(objectId, 1 + index);
                    int order = orderer.getOrder(referenced);
                    int value;
                    // For example, refs [null, self, B] with B at order 7 encode as [0, -1, 7]. A
                    // referent with no order yet makes the object wait, except on the last pass,
                    // when its raw id is used.
                    if (referenced == 0) {
                        value = 0;
                    } else if (referenced == objectId) {
                        value = -1;
                    } else if (order != 0) {
                        value = order;
                    } else {
                        if (!lastPass) {
                            return null;
                        }
                        value = referenced;
                    }
                    references[index] = value;
                    checksum.add(value);
                }
            }
        }

        return new DuplicateGroupKey(this, objectId, classId, heap.getCrc32(objectId), (int) checksum.getValue(), arrayLength,
                references);
    }
}
