/*
 * Forwards id/value int pairs, batched by IntPairBuffer, to the owning recorder's
 * writeArrayLengths when a batch is full or flushed.
 */
package com.alvero.heap.writer;

public final class ArrayLengthBuffer extends IntPairBuffer {

    public ArrayLengthBuffer(HeapRecorder recorder2) {
        super(recorder2);
        owner = recorder2;
    }

    final HeapRecorder owner;

    protected void writeBatch(int[] ids, int[] data, int count) {
        owner.writeArrayLengths(ids, data, count);
    }



}
