/*
 * Immutable value holding two three-state flags (null for unset, TRUE, FALSE) and an integer
 * count. Every with, plus and minus method returns a new instance and leaves the receiver
 * unchanged, so the static presets can be shared. Because a flag can be unset, isFirstTrue and
 * isFirstFalse can both return false.
 */
package com.alvero.ui;

public final class FlagSet {
    public static final FlagSet FIRST_TRUE = new FlagSet().withFirstTrue();
    /**
     * Both flags unset with count -1; MINUS_TWO holds -2 in the same way.
     */
    public static final FlagSet MINUS_ONE = new FlagSet().minus(1);
    public static final FlagSet MINUS_TWO = new FlagSet().minus(2);

    /**
     * Null means unset; the queries compare with the Boolean constants, so a null flag is never
     * unboxed.
     */
    private final Boolean firstValue;
    private final Boolean secondValue;
    private final int count;

    public FlagSet() {
        this(null, null, 0);
    }

    private FlagSet(Boolean firstValue, Boolean secondValue, int count) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.count = count;
    }

    public boolean isFirstTrue() {
        return Boolean.TRUE.equals(firstValue);
    }

    public boolean isSecondTrue() {
        return Boolean.TRUE.equals(secondValue);
    }

    public boolean isFirstFalse() {
        return Boolean.FALSE.equals(firstValue);
    }

    public boolean isSecondFalse() {
        return Boolean.FALSE.equals(secondValue);
    }

    public int getCount() {
        return count;
    }

    /**
     * Replaces only the first flag and keeps the second flag and the count; e.g.
     * MINUS_ONE.withFirstTrue() has first TRUE, second unset and count -1.
     */
    public FlagSet withFirstTrue() {
        FlagSet rv = new FlagSet(Boolean.TRUE, secondValue, count);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public FlagSet withFirstFalse() {
        FlagSet rv = new FlagSet(Boolean.FALSE, secondValue, count);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public FlagSet withSecondTrue() {
        FlagSet rv = new FlagSet(firstValue, Boolean.TRUE, count);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public FlagSet withSecondFalse() {
        FlagSet rv = new FlagSet(firstValue, Boolean.FALSE, count);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Plain int addition, which wraps past Integer.MAX_VALUE; e.g. count 3 plus 2 gives 5.
     */
    public FlagSet plus(int v) {
        FlagSet rv = new FlagSet(firstValue, secondValue, count + v);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Computed as plus(-v); e.g. a count of 0 minus 1 gives -1, which is how MINUS_ONE is built.
     */
    public FlagSet minus(int v) {
        FlagSet rv = plus(- v);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
