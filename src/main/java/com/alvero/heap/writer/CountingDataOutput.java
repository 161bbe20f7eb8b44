/*
 * Wraps a buffered DataOutputStream over a file and keeps a running total of the bytes handed to
 * it, so a caller can read the offset the next value will land at. Each write method adds its
 * exact byte size to count only after the underlying write returns, so a write that throws leaves
 * count unchanged.
 */
package com.alvero.heap.writer;

import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class CountingDataOutput implements Closeable {
    private final DataOutputStream out;
    /**
     * Starts at 0 and only grows; close leaves it as it is.
     */
    private long count;

    public CountingDataOutput(@NotNull File file) throws FileNotFoundException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        }
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }

    public void writeInt(int value) throws IOException {
        this.out.writeInt(value);
        this.count += 4L;
    }

    public void writeLong(long value) throws IOException {
        this.out.writeLong(value);
        this.count += 8L;
    }

    /**
     * Only the low 16 bits of value reach the stream, and count grows by 2.
     */
    public void writeShort(int value) throws IOException {
        this.out.writeShort(value);
        this.count += 2L;
    }

    /**
     * Only the low 8 bits of value are written.
     */
    public void writeByte(int value) throws IOException {
        this.out.write(value);
        this.count += 1L;
    }

    /**
     * Writes the first length bytes of array; length must lie between 0 and array.length, and a
     * longer length makes the stream throw before count changes.
     */
    public void writeBytes(@NotNull byte[] array, int length) throws IOException {
        if (array == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (length < 0) {
                Asserts.fail();
            }

            this.out.write(array, 0, length);
            this.count += length;
        }
    }

    public void writeBytes(@NotNull byte[] array) throws IOException {
        if (array == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.writeBytes(array, array.length);
        }
    }
}
