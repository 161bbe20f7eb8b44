/*
 * Worker whose recorder is a HeapSnapshot2 and whose output and sink are one SnapshotFileReader.
 * It keeps a reusable byte array for ensureBuffer, reports zero available and returns the given
 * callback as its completion.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.util.Log;

import java.io.IOException;
import org.jetbrains.annotations.NotNull;

class MainThreadWorker extends Worker {

    final HeapRecordHeader notifier;
    final SnapshotFileReader output;
    final Runnable onDone;

    byte[] buffer = new byte[1024 * 1024];

    public MainThreadWorker(
            @NotNull SnapshotFileReader output,
            @NotNull HeapSnapshot2 writer1,
            @NotNull OidIndex config1,
            @NotNull int[] ids,
            @NotNull Runnable onDone,
            @NotNull HeapRecordHeader console) {
        super(writer1, config1, ids);
        this.notifier = console;
        this.output = output;
        this.onDone = onDone;
    }

    public
    @NotNull
    HeapSnapshot2 getWorker() {
        // The cast holds because the constructor accepts only a HeapSnapshot2 for writer.
        HeapSnapshot2 r = (HeapSnapshot2) writer;
        assert r != null;
        return r;
    }

    public
    @NotNull
    SnapshotFileReader getOutput() {
        SnapshotFileReader r = output;
        assert r != null;
        return r;
    }

    @Override
    public
    @NotNull
    byte[] ensureBuffer(int size) throws IOException {
        byte[] buffer1 = buffer;
        // The array only grows, to exactly size, without copying old contents; e.g. a 3 MiB
        // request replaces the 1 MiB array and later smaller requests reuse it.
        if (size > buffer1.length) {
            Log.warn("MainThreadWorker: resizing buffer from " + buffer1.length + " to "
                    + size);
            buffer = null;
            buffer1 = new byte[size];
            buffer = buffer1;
        }

        // Each call passes the array and size to output.write before returning the array.
        output.write(buffer1, size);
        byte[] r = buffer1;
        assert r != null;
        return r;
    }

    @Override
    public int getAvailable() {
        return 0;
    }

    @Override
    public
    Runnable getCompletion() {
        return onDone;
    }

    @Override
    public
    @NotNull
    SnapshotSink getSink() {
        SnapshotSink r = getOutput();
        assert r != null;
        return r;
    }

}
