/*
 * Splits the dialog's threshold text into a lower and an upper Threshold. It tests whether a value
 * lies in the inclusive range between them, with one method per value kind.
 */
package com.alvero.ui.search;

public class Thresholds {
    public final Threshold lower;
    public final Threshold upper;

    public Thresholds(String text) {
        if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Splits on single spaces. "10 500" gives a range, and "42" gives an exact value with both
        // bounds the same object. More parts, including a double space, leave both bounds null, as
        // does a part that parse rejects.
        String[] parts = text.trim().split(" ");
        if (parts.length == 2) {
            lower = Threshold.parse(parts[0]);
            upper = Threshold.parse(parts[1]);
        } else if (parts.length == 1) {
            lower = upper = Threshold.parse(parts[0]);
        } else {
            upper = null;
            lower = null;
        }
    }

    /**
     * Callers must check isValid first, because every contains method dereferences both bounds.
     */
    public boolean containsDouble(double sizeInDouble) {
        return lower.compareToDouble(sizeInDouble) <= 0 && upper.compareToDouble(sizeInDouble) >= 0;
    }

    public boolean containsLong(long sizeInLong) {
        return lower.compareToLong(sizeInLong) <= 0 && upper.compareToLong(sizeInLong) >= 0;
    }

    public boolean containsUnsigned(long sizeInUnsigned) {
        return lower.compareToUnsigned(sizeInUnsigned) <= 0 && upper.compareToUnsigned(sizeInUnsigned) >= 0;
    }

    public boolean isValid() {
        return lower != null && upper != null;
    }

}
