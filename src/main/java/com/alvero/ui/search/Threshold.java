/*
 * One bound of a search threshold, with a comparison for each of three value kinds. Each
 * comparison returns the sign of the bound minus the other value. parse tries a signed long, then
 * an unsigned long, then a double, and returns null when none fits.
 */
package com.alvero.ui.search;

import com.alvero.util.StringUtils;

public abstract class Threshold {

    public static Threshold parse(String text) {
        if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        Long sizeInLong = StringUtils.tryParseLong(text);
        if (sizeInLong != null) {
            return new LongThreshold(sizeInLong);
        }

        try {
            // Long.parseUnsignedLong accepts values up to 18446744073709551615. They are stored as
            // longs, so values above Long.MAX_VALUE become negative.
            return new UnsignedThreshold(Long.parseUnsignedLong(text));
        } catch (NumberFormatException ignored) {
        }

        final Double sizeInDouble = StringUtils.tryParseDouble(text);
        return sizeInDouble != null ? new DoubleThreshold(sizeInDouble) : null;
    }

    public abstract int compareToDouble(double sizeInDouble);

    public abstract int compareToLong(long sizeInUnsigned);

    public abstract int compareToUnsigned(long sizeInUnsigned);

    @Override
    public abstract String toString();

    /**
     * Reads a long as unsigned 64-bit. Non-negative values convert directly. A negative value is
     * shifted right by one bit, converted, then doubled; for example, -1 gives (2^63-1)*2.0, about
     * 1.8e19.
     */
    public static double unsignedToDouble(long value) {
        return value >= 0 ? value : (value >>> 1) * 2.0;
    }

}
