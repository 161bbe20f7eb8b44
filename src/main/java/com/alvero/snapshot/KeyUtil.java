/*
 * Builds long keys from two ints via ObjectSet.pack and uses bit 31 as an extra flag.
 */
package com.alvero.snapshot;

public final class KeyUtil {
    private static final long FLAG_BIT = 1L << 31;

    private KeyUtil() {
    }

    public static long makeKey(int stackId, int methodId) {
        return ObjectSet.pack(stackId, methodId);
    }

    public static long makeFlaggedKey(int stackId, int methodId) {
        return makeKey(stackId, methodId) | FLAG_BIT;
    }

    public static int lowInt(long key) {
        // Clears the flag bit before truncating, so a flagged key yields the same low int as the
        // unflagged one.
        return (int) (key & ~FLAG_BIT);
    }

    public static int highInt(long key) {
        return (int) (key >> 32);
    }

    public static boolean hasFlag(long key) {
        return (key & FLAG_BIT) != 0;
    }
}
