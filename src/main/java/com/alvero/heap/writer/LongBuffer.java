/*
 * Batches int keys with long values in two parallel 128K arrays, handing them to the subclass's
 * writeBatch when full or on flush.
 */
package com.alvero.heap.writer;

abstract class LongBuffer extends BufferBase {

  LongBuffer(HeapRecorder recorder4) {
    super(recorder4);
    recorder = recorder4;
  }

  public final void addLongValue(int from, long to) {
    appendCount++;

    if (pending == BUFFER_SIZE) {
      flush();
    }

    keys[pending] = from;
    values[pending] = to;
    pending++;
  }

  protected abstract void writeBatch(int[] ids, long[] data, int count);

  @Override
  public final void flush() {
    if (pending > 0) {
      flushCount++;
      // The subclass gets the live arrays; the next addLongValue overwrites them from slot 0.
      writeBatch(keys, values, pending);
      pending = 0;
    }
  }

  final int[] keys = new int[BUFFER_SIZE];
  final long[] values = new long[BUFFER_SIZE];
  final HeapRecorder recorder;
  private static final int BUFFER_SIZE = 128 * 1024;
}
