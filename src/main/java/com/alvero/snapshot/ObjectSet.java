/*
 * Static helpers for bit packing: pack joins two ints into one long, combine does the same from
 * longs by keeping each one's low 32 bits, and readValueAt and toBytes convert between big-endian
 * byte runs and longs.
 */
package com.alvero.snapshot;

/**
 * Packs two 32-bit values into one long: the first in the low half, the second in the high half.
 * pack(5, 3) gives 0x0000000300000005.
 */
public final class ObjectSet {
    private ObjectSet() {
    }

    public static long pack(int low, int high) {
        // The mask on low stops sign extension: pack(-1, 0) gives 0x00000000FFFFFFFF rather than
        // -1.
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    /**
     * Same layout; only the low 32 bits of each argument are used.
     */
    /**
     * The big-endian value of bytes from (inclusive) to to (exclusive), as HPROF stores fields.
     */
    public static long readValueAt(byte[] bytes, int from, int to) {
        long value = 0;
        for (int i = from; i < to; i++) {
            // Each step shifts in the next byte, so a range longer than 8 bytes keeps only its
            // last 8.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * The 8 big-endian bytes of a value, the inverse of readValueAt.
     */
    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // The cast keeps the lowest byte; filling from index 7 down puts the most significant
            // byte at index 0.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static long combine(long low, long high) {
        // The int casts drop the high halves, so combine(0x100000005L, 3) equals pack(5, 3).
        return pack((int) low, (int) high);
    }
}
