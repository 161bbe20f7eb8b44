/*
 * Forwards single int ids, batched by SingleIntBuffer, to the owning recorder's writeArraySame.
 */
package com.alvero.heap.writer;

public final class ArraySameBuffer extends SingleIntBuffer {

    public ArraySameBuffer(HeapRecorder recorder2) {
        super(recorder2);
        owner = recorder2;
    }

    final HeapRecorder owner;

    protected void writeBatch(int[] data, int count) {
        owner.writeArraySame(data, count);
    }

}
