/*
 * Forwards id/long pairs, batched by LongBuffer, to the owning recorder's writeObjectIds.
 */
package com.alvero.heap.writer;

public final class ObjectIdBuffer extends LongBuffer {

  public ObjectIdBuffer(HeapRecorder recorder2) {
    super(recorder2);
    owner = recorder2;
  }

  final HeapRecorder owner;

  @Override
  protected final void writeBatch(int[] ids, long[] data, int count) {
    owner.writeObjectIds(ids, data, count);
  }
}
