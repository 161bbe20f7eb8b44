package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Writes one DirectBufferGroup per visited entry into DirectBufferNodes.chunks, in visit order.
 */
class DirectBufferVisitor implements IntObjectVisitor {

    int index;
    final HeapSnapshot heap;
    final DirectBufferNodes owner;

    /**
     * @param owner a {@link DirectBufferNodes} object.
     * @param heap  a {@link HeapSnapshot} object.
     */
    DirectBufferVisitor(DirectBufferNodes owner, HeapSnapshot heap) {
        this.owner = owner;
        this.heap = heap;
    }

    /**
     * @param classId a int.
     * @param buffers the ids of the buffers in the group.
     * @return a boolean.
     */
    public boolean visitGroup(int classId, IntArrayValue buffers) {
        int[] objectIds = buffers.toArray();
        long nativeMemory = 0L;

        // Summed as long, so many large buffers do not wrap an int.
        for (int objectId : objectIds) {
            nativeMemory += DirectBufferNodes.nativeBytes(this.heap, objectId);
        }

        // index rises once per call. More calls than the array length throw
        // ArrayIndexOutOfBoundsException.
        this.owner.chunks[this.index++] =
                new DirectBufferGroup(
                        this.heap.getClass(classId).getNode().getName(), objectIds, nativeMemory);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean execute(int key, Object value) {
        return this.visitGroup(key, (IntArrayValue) value);
    }
}
