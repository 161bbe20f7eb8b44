/*
 * Batches allocation records in four parallel 64K-slot arrays, where slot i of each array belongs
 * to one record, and hands each batch to the owner's writeAllocs when full or on flush.
 */
package com.alvero.heap.writer;

public class AllocBuffer extends BufferBase {

    private static final int BATCH_SIZE = 64 * 1024;


    public AllocBuffer(HeapRecorder recorder2) {
        super(recorder2);
        owner = recorder2;
    }


    public void addAllocation(int objId, int type, int kind, long size) {
        appendCount++;

        // Flushing before the store keeps pending at most BATCH_SIZE; the 65,537th call writes the
        // first batch.
        if (pending == BATCH_SIZE) {
            flush();
        }

        objIds[pending] = objId;
        typeIds[pending] = type;
        stackIds[pending] = kind;
        sizes[pending] = size;
        pending++;
    }

    @Override
    public void flush() {
        if (pending > 0) {
            flushCount++;
            owner.writeAllocs(objIds, typeIds, stackIds, sizes, pending);
            pending = 0;
        }
    }

    final int[] objIds = new int[BATCH_SIZE], typeIds = new int[BATCH_SIZE], stackIds = new int[BATCH_SIZE];
    final long[] sizes = new long[BATCH_SIZE];
    final HeapRecorder owner;
}
