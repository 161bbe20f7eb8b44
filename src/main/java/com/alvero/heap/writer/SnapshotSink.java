/*
 * Declares a byte destination that is opened with a callback, checksum, start and size, then takes
 * length-bounded writes, reports offset, block size and length, and can seek.
 */
package com.alvero.heap.writer;

import com.alvero.util.Checksum;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public interface SnapshotSink {
    @NotNull
    ContentKind open(@NotNull Runnable callback, @NotNull Checksum checksum, long start, int size) throws IOException;

    void write(@NotNull byte[] buffer, int length) throws IOException;

    long getOffset();

    int getBlockSize();

    long getLength();

    void seek(long position) throws IOException;
}
