/*
 * Sends LongBuffer batches of id/long pairs to the owner's writeSizes; addSize queues only
 * positive sizes.
 */
package com.alvero.heap.writer;

public final class SizeBuffer extends LongBuffer {

  SizeBuffer(HeapRecorder recorder2) {
    super(recorder2);
    owner = recorder2;
  }

  final HeapRecorder owner;

  @Override
  protected final void writeBatch(int[] ids, long[] data, int count) {
    owner.writeSizes(ids, data, count);
  }
}
