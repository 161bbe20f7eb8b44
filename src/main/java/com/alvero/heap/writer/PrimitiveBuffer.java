/*
 * Forwards id/long pairs, batched by LongBuffer, to the owning recorder's writePrimitives.
 */
package com.alvero.heap.writer;

public final class PrimitiveBuffer extends LongBuffer {

  public PrimitiveBuffer(HeapRecorder recorder2) {
    super(recorder2);
    owner = recorder2;
  }

  final HeapRecorder owner;

  @Override
  protected final void writeBatch(int[] ids, long[] data, int count) {
    owner.writePrimitives(ids, data, count);
  }
}
