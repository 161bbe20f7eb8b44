/*
 * Shared state for the recorder's batching buffers: pending counts filled slots, appendCount added
 * records and flushCount non-empty batches written.
 */
package com.alvero.heap.writer;

import org.jetbrains.annotations.NotNull;

public abstract class BufferBase {

    public BufferBase(HeapRecorder recorder2) {
        recorder = recorder2;
    }

    public abstract void flush();

    int flushCount;
    int appendCount;
    int pending;
    final HeapRecorder recorder;

    public final
    @NotNull
    String describe() {
        // Flushing first counts the final batch; both counters then reset, and "0" means neither
        // moved.
        flush();
        if (flushCount != 0 || appendCount != 0) {
            String r = "f=" + flushCount + " a=" + appendCount;
            flushCount = 0;
            appendCount = 0;
            assert r != null;
            return r;
        }
        String r = "0";
        assert r != null;
        return r;
    }

}
