/*
 * Wraps a non-negative frame index where 0 is the root; isValid accepts only indexes of 1 or more,
 * so the root fails isValid even though the constructor accepts it.
 */
package com.alvero.snapshot;

public final class CallFrame {
    public static final int ROOT = 0;
    public static final int CHILD = 1;
    public static final int NONE = -1;
    private final int index;

    public CallFrame(int index) {
        // Negative indexes, including NONE, are rejected here.
        if (index < 0) {
            throw new IllegalArgumentException("invalid index: " + index);
        } else {
            this.index = index;
        }
    }

    public final boolean isRoot() {
        return this.index == 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public static boolean isValid(int index) {
        return index >= 1;
    }

    @Override
    public String toString() {
        return "CallFrame@" + Integer.toHexString(this.hashCode()) + "{" + this.index + "}";
    }
}
