/*
 * Scans candidate objects for serializable, non-externalizable classes whose superclass chain
 * reaches a non-serializable class declaring fields, and collects one ClassNode per such class.
 * The id returned by getDominator is used as each instance's class id. It is checked against the
 * snapshot's serializable and externalizable id sets, and then its superclass chain is walked
 * upward. Two int sets prevent repeats: one for classes already examined, one for lowest
 * serializable classes already reported. Plain HPROF snapshots yield no chunks.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntSet;
import java.util.ArrayList;


import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.ExcludedReferences;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;

/**
 * Finds serializable classes with at least one problematic (non-transient) inherited field.
 */
final class NonSerializableSuperFinder implements ChunkProvider {
    private final ChunkEntry[] nodes;

    public NonSerializableSuperFinder(final SnapshotObject candidates) {
        final HeapSnapshot heap = candidates.getSnapshot();
        // Plain HPROF snapshots return an empty result at once; the inspection's empty message
        // explains this case.
        if (heap.getSnapshotInfo().isVanillaHprof()) {
            nodes = ChunkEntry.EMPTY_CHUNKS;
            return;
        }
        final int[] roots = heap.getRootIds();
        final ExcludedReferences instanceIndex = heap.getInstanceIndex();
        final SnapshotObject externalizable = instanceIndex.getExternalizableClassIds();
        final SnapshotObject serializable = instanceIndex.getSerializableClassIds();
        // Sized to the number of root ids with load factor 1.0; it holds class ids already
        // examined, so each class is analysed once however many instances it has.
        final IntSet objectsToSkip = new IntSet(roots.length, 1.0f);
        final ArrayList<ClassNode> newChunks = new ArrayList<ClassNode>();
        final IntSet visitedClasses = new IntSet();
        final ProgressTracker tracker = ProgressTracker.getCurrent();
        // Progress for the scan is mapped into 0..99 of the current tracker, and the finally block
        // pops the range even if the scan throws.
        tracker.pushRange(0, 99);
        try {
            final ProgressCounter pc = tracker.createCounter(candidates);
            while (pc.advance()) {
                final int instance = pc.getValue();
                final int object = heap.getDominator(instance);
                if (objectsToSkip.contains(object)) {
                    continue;
                }
                if (!serializable.contains(object)) {
                    continue;
                }
                if (externalizable.contains(object)) {
                    continue;
                }
                // Array and class objects are tested on the instance itself, not on the class id
                // taken from it.
                if (heap.isArrayObject(instance)) {
                    continue;
                }
                if (heap.isClassObject(instance)) {
                    continue;
                }
                // A class is marked as examined only after passing the serializable,
                // externalizable, array and class-object tests, so instances failing them leave it
                // unmarked and later instances repeat those tests.
                objectsToSkip.add(object);
                // Ends as the serializable class just below the first non-serializable superclass;
                // e.g. C extends B extends A, with C and B serializable and A not, gives B here
                // and A's field counts.
                int lowestSerializable = object;
                final ClassDescriptor clazz = heap.getClass(object);
                int superCount = 0;
                int superStaticCount = 0;
                int zeroId = clazz.getSuperIndex();
                // A super index of 0 ends the walk; if every superclass is serializable, both
                // counts stay 0 and the class is skipped.
                while (zeroId != 0) {
                    if (!serializable.contains(zeroId)) {
                        superCount = heap.getClass(zeroId).getInstanceFieldCount();
                        superStaticCount = heap.getClass(zeroId).getStaticFieldCount();
                        break;
                    }
                    lowestSerializable = zeroId;
                    zeroId = heap.getClass(zeroId).getSuperIndex();
                }
                if (superCount == 0 && superStaticCount == 0) {
                    continue;
                }
                int nontransientCount = 0;
                // Counts fields without the transient flag among the first superCount instance
                // fields and the first superStaticCount static fields of the candidate's own
                // descriptor.
                for (int i = 0; i < superCount; i++) {
                    if (!ClassDescriptor.TRANSIENT_FLAG.isTransient(clazz.getInstanceField(i))) {
                        nontransientCount++;
                    }
                }
                int nontransientStatics = 0;
                for (int i = 0; i < superStaticCount; i++) {
                    if (!ClassDescriptor.TRANSIENT_FLAG.isTransient(clazz.getStaticField(i))) {
                        nontransientStatics++;
                    }
                }
                // The class is reported only when at least one of those fields is non-transient.
                if (nontransientStatics == 0 && nontransientCount == 0) {
                    continue;
                }
                // we have a pattern
                if (visitedClasses.contains(lowestSerializable)) {
                    continue;
                }
                visitedClasses.add(lowestSerializable);
                final ClassName info = heap.getClass(lowestSerializable).getNode().getName();
                final String className = info.getName();
                // StringBuilder and StringBuffer match the pattern but are left out of the
                // results, although they stay marked as visited.
                if (className.equals("java.lang.StringBuilder") || className.equals("java.lang.StringBuffer")) {
                    // not reported
                } else {
                    newChunks.add(new ClassNode(heap, info, lowestSerializable));
                }
            }
        } finally {
            tracker.popRange();
        }
        // The node array is built once here, and getChunks returns that same array on every call.
        nodes = ChunkEntry.toArray(newChunks);
    }

    /**
     * @see com.alvero.inspections.ChunkProvider#getChunks()
     */
    @Override
    public ChunkEntry[] getChunks() {
        return nodes;
    }
}
