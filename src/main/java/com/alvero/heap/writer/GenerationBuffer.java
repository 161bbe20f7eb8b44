/*
 * Forwards IntPairBuffer batches to the owner's writeGenerations; addGeneration queues only
 * positive values.
 */
package com.alvero.heap.writer;

public final class GenerationBuffer extends IntPairBuffer {

    public GenerationBuffer(HeapRecorder recorder2) {
        super(recorder2);
        owner = recorder2;
    }

    final HeapRecorder owner;

    @Override
    protected final void writeBatch(int[] ids, int[] data, int count) {
        owner.writeGenerations(ids, data, count);
    }
}
