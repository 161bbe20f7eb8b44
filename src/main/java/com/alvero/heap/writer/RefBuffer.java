/*
 * Batches (from, to, tag) triples in three parallel 128K arrays and passes them to the owner's
 * writeRefs when full or on flush; HeapRecorder sends both references and reservation rows here.
 */
package com.alvero.heap.writer;

public class RefBuffer extends BufferBase {

  public RefBuffer(HeapRecorder recorder) {
    super(recorder);
    owner = recorder;
  }

  public void addRef(int from, int to, int tag) {
    appendCount++;

    if (pending == BUFFER_SIZE) {
      flush();
    }

    keys[pending] = from;
    values[pending] = to;
    extras[pending] = tag;
    pending++;
  }

  @Override
  public void flush() {
    if (pending > 0) {
      flushCount++;
      owner.writeRefs(keys, values, extras, pending);
      pending = 0;
    }
  }

  final int[] keys = new int[BUFFER_SIZE];
  final int[] values = new int[BUFFER_SIZE];
  final int[] extras = new int[BUFFER_SIZE];
  final HeapRecorder owner;
  private static final int BUFFER_SIZE = 128 * 1024;
}
