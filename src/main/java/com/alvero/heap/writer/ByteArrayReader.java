/*
 * Reads through one fixed in-memory buffer sized by ParallelPassLoader.BUFFER_BYTES. readInto
 * fills the buffer from a SnapshotFileReader at the cursor, and the other methods decode, copy or
 * skip bytes from the cursor, each one moving it forward. rewind resets the cursor so the buffer
 * can be reused from the start.
 */
package com.alvero.heap.writer;

import com.alvero.util.Asserts;
import com.alvero.util.Checksum;

import java.io.IOException;

final class ByteArrayReader implements SnapshotSink {
    // current read offset into buffer; every read and seek advances it
    private int position;
    private final byte[] buffer = new byte[ParallelPassLoader.BUFFER_BYTES];

    public ByteArrayReader() {
    }

    /**
     * Counts the space from the cursor to the end of the buffer, not the number of bytes actually
     * loaded.
     */
    public int remaining() {
        return buffer.length - position;
    }

    public void rewind() {
        position = 0;
    }

    @Override
    public void write(byte[] dst, int count) {
        if (dst == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Copies count bytes out of the buffer into dst, starting at dst[0].
        System.arraycopy(buffer, position, dst, 0, count);
        position += count;
    }

    /**
     * Returns the shared buffer after the cursor has moved, so a caller must note the old position
     * first to know where its count bytes start.
     */
    public byte[] advanceAndGetBuffer(int count) {
        position += count;
        return buffer;
    }

    public void readInto(SnapshotFileReader reader, long count) throws IOException {
        if (reader == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        reader.readBytes(buffer, position, (int) count);
        position += count;
    }

    public int readUnsignedByte() {
        int i = position++;
        return buffer[i] & 0xff;
    }

    @Override
    public int getBlockSize() {
        byte[] b = buffer;
        int p = position;
        position += 4;
        // Big-endian 32-bit decode: the bytes 00 00 01 02 give 258, and only the first byte keeps
        // its sign.
        return (b[p] << 24) + ((b[p+1] & 0xff) << 16) + ((b[p+2] & 0xff) << 8) + (b[p+3] & 0xff);
    }

    @Override
    public long getOffset() {
        byte[] b = buffer;
        int p = position;
        position += 8;
        return ((long) b[p] << 56) +
                ((long) (b[p+1] & 0xff) << 48) +
                ((long) (b[p+2] & 0xff) << 40) +
                ((long) (b[p+3] & 0xff) << 32) +
                ((long) (b[p+4] & 0xff) << 24) +
                ((b[p+5] & 0xff) << 16) +
                ((b[p+6] & 0xff) << 8) +
                (b[p+7] & 0xff);
    }

    @Override
    public void seek(long size) {
        position += size;
    }

    @Override
    public ContentKind open(Runnable progress, Checksum checksum, long unitCount, int unitSize) {
        if (checksum == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (unitCount < 0) Asserts.fail();
        if (unitSize <= 0) Asserts.fail();
        if (unitCount == 0) return ContentKind.EMPTY;

        // The run of unitCount units of unitSize bytes is fed to the checksum, and the cursor
        // moves past all of it before classification begins.
        long bytesNeeded = unitCount * unitSize;
        if (remaining() < bytesNeeded) {
            Asserts.fail();
        }
        int size = (int) bytesNeeded;

        ContentKind result = ContentKind.ALL_ZEROS;
        byte[] b = buffer;
        int p = position;
        position += size;
        int last = p + size;
        checksum.update(b, p, size);

        // the first unit serves as the template all other units are compared against
        long template = 0;
        for (int i = 0; i < unitSize; i++) {
            template = (template << 8) | (b[p++] & 0xff);
        }
        if (template != 0) {
            result = ContentKind.ALL_SAME_NON_ZERO;
        }

        // Each later unit is rebuilt big-endian into cmp and compared with the template. With
        // unitSize 2, the bytes 00 05 00 05 give ALL_SAME_NON_ZERO, while 00 05 00 06 stop at
        // OTHER.
        long cmp = 0;
        for (int i = 0; p < last; p++, i++) {
            cmp = (cmp << 8) | (b[p] & 0xff);
            if ((i + 1) % unitSize == 0) { // end of word?
                if (cmp != template) {
                    result = ContentKind.OTHER;
                    break;
                }
                cmp = 0;
            }
        }

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public long getLength() {
        // Reports the cursor, which is the number of bytes consumed or skipped since the last
        // rewind.
        return position;
    }
}
