/*
 * Batches int pairs in two parallel 128K arrays and passes them to the subclass's writeBatch when
 * full or on flush.
 */
package com.alvero.heap.writer;

abstract class IntPairBuffer extends BufferBase {

  IntPairBuffer(HeapRecorder recorder2) {
    super(recorder2);
    recorder = recorder2;
  }

  public final void addPair(int from, int to) {
    appendCount++;

    // Flushing before the store keeps pending at most BUFFER_SIZE; the 131,073rd pair starts the
    // second batch.
    if (pending == BUFFER_SIZE) {
      flush();
    }

    keys[pending] = from;
    values[pending] = to;
    pending++;
  }

  protected abstract void writeBatch(int[] ids, int[] data, int count);

  @Override
  public final void flush() {
    if (pending > 0) {
      flushCount++;
      writeBatch(keys, values, pending);
      pending = 0;
    }
  }

  final int[] keys = new int[BUFFER_SIZE];
  final int[] values = new int[BUFFER_SIZE];
  final HeapRecorder recorder;
  private static final int BUFFER_SIZE = 128 * 1024;
}
