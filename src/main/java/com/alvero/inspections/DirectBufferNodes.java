package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.ArrayCapacityValue;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;

/**
 * Finds direct buffers in the set that are not slices. Buffers of the same class become one chunk,
 * with their native bytes summed.
 */
final class DirectBufferNodes implements ChunkProvider {

    final ChunkEntry[] chunks;

    /**
     * @param heap    a {@link HeapSnapshot} object.
     * @param objects a {@link SnapshotObject} object.
     */
    public DirectBufferNodes(HeapSnapshot heap, SnapshotObject objects) {
        // Keyed by class id (getDominator gives it); buffers of one class share one entry.
        IntMap buffersByGroup = new IntMap<>(1000, 1.0F);
        ProgressCounter counter = ProgressTracker.getCurrent().createCounter(objects);

        while (counter.advance()) {
            int objectId = counter.getValue();
            if (!isDirectBuffer(heap, objectId)) {
                continue;
            }

            int groupId = heap.getDominator(objectId);
            IntArrayValue buffers = (IntArrayValue) buffersByGroup.get(groupId);
            if (buffers == null) {
                buffers = new IntArrayValue(2);
                buffersByGroup.put(groupId, buffers);
            }

            buffers.add(objectId);
        }

        // Sized to the entry count before visiting. DirectBufferVisitor fills the array through
        // its own running index.
        this.chunks = new ChunkEntry[buffersByGroup.size()];
        buffersByGroup.forEachEntry(new DirectBufferVisitor(this, heap));
    }

    private static boolean isDirectBuffer(HeapSnapshot heap, int objectId) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ArrayCapacityValue holder = getHolder(heap, objectId);
            // All three conditions must hold. startsWith also admits classes named with that
            // prefix, such as DirectByteBufferR. A slice shares its parent's memory, so counting
            // it would count those bytes twice.
            return holder != null
                    && heap.getClassOfObject(objectId).getName().startsWith("java.nio.DirectByteBuffer")
                    && !holder.hasCapacityFlag(heap, objectId);
        }
    }

    private static ArrayCapacityValue getHolder(HeapSnapshot heap, int objectId) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ValueAdapter adapter = heap.getClassOfObject(objectId).getAnnotations();
            return adapter instanceof ArrayCapacityValue ? (ArrayCapacityValue) adapter : null;
        }
    }

    /**
     * @param heap     a {@link HeapSnapshot} object.
     * @param objectId a int.
     * @return a long.
     */
    public static long nativeBytes(HeapSnapshot heap, int objectId) {
        // Returns 0 when the class carries no capacity annotation, so callers can sum over any
        // ids.
        ArrayCapacityValue holder = getHolder(heap, objectId);
        if (holder == null) {
            return 0L;
        } else {
            return holder.getCapacity(heap, objectId);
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
