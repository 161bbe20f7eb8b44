/*
 * Reads little-endian 32-bit values, length-prefixed UTF-8 strings and raw bytes from one stream,
 * and skips unwanted bytes. Every byte consumed, whether read or skipped, advances position.
 * readCount and readString check a claimed size against limit minus position, so a corrupt length
 * fails before any allocation or read. All reads happen in call order on the same stream, and each
 * I/O failure or early end of data becomes a SnapshotException carrying source.
 */
package com.alvero.snapshot;

import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Utf8Decoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BinaryReader implements DataReader {
    private final InputStream input;
    /**
     * Total byte count of the data, or -1 to turn off the size checks; the File constructor passes
     * the file length.
     */
    private final long limit;
    private final ErrorMessageSource source;
    private long position;
    /**
     * Reused by readString and replaced only when a string is longer than it.
     */
    private byte[] buffer;
    private final byte[] skipBuffer;

    public BinaryReader(File file, int bufferSize, long offset) {
        this(openBuffered(file, bufferSize), new FileErrorMessage(file), file.length());
        // The offset skip runs after the fields are set, so position starts at offset and the
        // limit checks stay measured from the file start.
        skip(offset);
    }

    public BinaryReader(InputStream input, ErrorMessageSource source, long limit) {
        if (input == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (source == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.input = input;
        this.source = source;
        this.limit = limit;

        buffer = new byte[1024];
        skipBuffer = new byte[2048];
    }

    public static BufferedInputStream openBuffered(File file, int bufferSize) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        try {
            return new BufferedInputStream(new FileInputStream(file), bufferSize);
        } catch (FileNotFoundException e) {
            throw new CleanupException("File not found: " + FileUtils2.canonicalPath(file));
        }
    }

    private int readRawByte() {
        try {
            int b = input.read();
            if (b != -1) position++;

            return b;
        } catch (IOException e) {
            throw new SnapshotException(source, e);
        }
    }

    public int readByte() {
        int b = readRawByte();
        if (b == -1) {
            throw new SnapshotException(source, "EOF");
        }
        return b;

    }

    /**
     * Assembles four bytes, lowest first: the bytes 0x01, 0x00, 0x00, 0x00 give 1.
     */
    @Override
    public int getBlockSize() {
        return readByte() |
                readByte() << 8 |
                readByte() << 16 |
                readByte() << 24;
    }

    /**
     * Uses readRawByte, so the end of data does not throw. If the first byte is -1, the OR yields
     * -1 whatever follows, because -1 has every bit set.
     */
    public int readIntOrEof() {
        return readRawByte() |
                readRawByte() << 8 |
                readRawByte() << 16 |
                readRawByte() << 24;
    }

    @Override
    public long getOffset() {
        // Reads two 32-bit values in order and lets ObjectSet.combine join them into one long.
        return ObjectSet.combine(getBlockSize(), getBlockSize());
    }

    @Override
    public int readCount() {
        int value = getBlockSize();
        // With limit 100 and position 96, only 4 bytes remain, so a count of 5 is rejected, as is
        // any negative count.
        if (value < 0 || (limit != -1 && value > limit - position)) {
            throw new SnapshotException(source, "invalid value: " + value);
        }
        return value;
    }

    @Override
    public String readNonNullString() {
        String s = readString();
        if (s != null) {
            return s;
        }
        throw new SnapshotException(source, "null string");
    }

    @Override
    public String readString() {
        int size = getBlockSize();
        // A size of -1 marks a null string, and no bytes are read for it.
        if (size == -1) return null;
        if (limit != -1 && size > limit - position) {
            throw new SnapshotException(source, "invalid value: " + size);
        }
        if (size > buffer.length) {
            buffer = new byte[size];
        }
        // Only the first size bytes are filled and the rest of the buffer keeps older data, which
        // is why size is passed on to decode.
        readFully(buffer, size);
        return Utf8Decoder.decode(buffer, size);
    }

    public void skip(long bytes) {
        if (bytes < 0) Asserts.fail();
        // Skips above 65536 bytes go through InputStream.skip. Shorter ones read into skipBuffer
        // at most 2048 bytes at a time and fail if the stream ends first.
        if (bytes > 65536) {
            skipInput(bytes);
            position += bytes;
            return;
        }

        long left = bytes;
        while (left > 0) {
            try {
                int skipped = input.read(skipBuffer, 0, Assertions.min(skipBuffer.length, left));
                if (skipped < 0) {
                    break;
                }
                left -= skipped;

            } catch (IOException e) {
                throw new SnapshotException(source, e);
            }
        }

        if (left != 0) {
            throw new SnapshotException(source, "skipped " + (bytes - left) + " instead of " + bytes);
        }
        position += bytes;
    }

    private void skipInput(long bytes) {
        if (bytes < 0) Asserts.fail();

        long left = bytes;
        // Counts consecutive skip calls that returned 0. After five in a row the loop stops and
        // the shortfall is reported.
        int zeroReads = 0;
        while (left > 0) {
            long skipped;
            try {
                skipped = input.skip(left);
            } catch (IOException e) {
                throw new SnapshotException(source, e);
            }
            if (skipped != 0) {
                zeroReads = 0;
            } else {
                if (++zeroReads == 5) break;
            }
            if (skipped < 0) {
                break;
            }
            left -= skipped;
        }
        if (left != 0) {
            throw new SnapshotException(source, "skipped " + (bytes - left) + " instead of " + bytes);
        }
    }

    public void readFully(byte[] data, int size) {
        try {
            int offset = 0;
            // A single read may return fewer bytes than asked, so this loops until size bytes have
            // arrived, advancing position as it goes.
            while (offset < size) {
                int read = input.read(data, offset, size - offset);
                if (read == -1) {
                    throw new SnapshotException(source, "EOF");
                }
                offset += read;
                position += read;
            }
        } catch (IOException e) {
            throw new SnapshotException(source, e);
        }
    }

    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            throw new SnapshotException(source, e);
        }
    }
}
