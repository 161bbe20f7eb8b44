package com.alvero.snapshot;

/**
 * Packs two 32-bit values into one long: the first in the low half, the second in the high half.
 * pack(5, 3) gives 0x0000000300000005.
 */
public final class ObjectSet {
    private ObjectSet() {
    }

    public static long pack(int low, int high) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    /**
     * Same layout; only the low 32 bits of each argument are used.
     */
    public static long combine(long low, long high) {
        return pack((int) low, (int) high);
    }
}
