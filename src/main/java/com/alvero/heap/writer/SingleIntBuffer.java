/*
 * Batches single int values in one 128K array and hands them to the subclass's writeBatch when
 * full or on flush.
 */
package com.alvero.heap.writer;

abstract class SingleIntBuffer extends BufferBase {

    private static final int BUFFER_SIZE = 128 * 1024;

    SingleIntBuffer(HeapRecorder recorder3) {
        super(recorder3);
        recorder = recorder3;
    }

    public final void addValue(int from) {
        appendCount++;

        if (pending == BUFFER_SIZE) {
            flush();
        }

        // Storing before incrementing keeps the values below pending exactly the current batch.
        values[pending++] = from;
    }

    protected abstract void writeBatch(int[] ids, int count);

    @Override
    public final void flush() {
        if (pending > 0) {
            flushCount++;
            writeBatch(values, pending);
            pending = 0;
        }
    }

    final int[] values = new int[BUFFER_SIZE];
    final HeapRecorder recorder;
}
