/*
 * Records an array's min and max and the smallest width in bytes (1, 2, 4 or 8) that holds both.
 */
package com.alvero.inspections;

class ValueRange {
    final long min;
    final long max;
    final int width;

    /**
     * Unsigned ranges use only max, since under unsigned ordering min cannot exceed it.
     */
    public ValueRange(long min, long max, boolean unsigned) {
        this.min = min;
        this.max = max;
        width = unsigned ? unsignedWidth(max) : signedWidth(min, max);
    }

    /**
     * Example: min -5 and max 40000 give 4, because 40000 exceeds the short maximum of 32767.
     */
    private static int signedWidth(long min, long max) {
        if (min >= Byte.MIN_VALUE && max <= Byte.MAX_VALUE) {
            return 1;
        }
        if (min >= Short.MIN_VALUE && max <= Short.MAX_VALUE) {
            return 2;
        }
        if (min >= Integer.MIN_VALUE && max <= Integer.MAX_VALUE) {
            return 4;
        }
        return 8;
    }

    private static int unsignedWidth(long value) {
        if (Long.compareUnsigned(value, 256) < 0) {
            return 1;
        }
        if (Long.compareUnsigned(value, 65536) < 0) {
            return 2;
        }
        if (Long.compareUnsigned(value, 4294967296L) < 0) {
            return 4;
        }
        return 8;
    }
}
