/*
 * Forwards id/value int pairs, batched by IntPairBuffer, to the owning recorder's writeCrcs.
 */
package com.alvero.heap.writer;

public final class CrcBuffer extends IntPairBuffer {

    public CrcBuffer(HeapRecorder recorder) {
        super(recorder);
        owner = recorder;
    }

    final HeapRecorder owner;

    @Override
    protected final void writeBatch(int[] ids, int[] data, int count) {
        owner.writeCrcs(ids, data, count);
    }
}
