/*
 * Static checks that throw at once when a condition fails, so callers can validate an argument or
 * a result in one line. Each check either returns normally or throws with a message built from the
 * offending values. fail throws IllegalStateException; every other check throws
 * IllegalArgumentException.
 */
package com.alvero.util;

public final class Asserts
{
    private Asserts()
    {
    }

    public static void arrayFilled(Object []array)
    {
        if(array == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        int l = array.length;
        // Scans from the last index down, so the reported index is the highest null. For [a, null,
        // null] the message is "array contains null at 2; length=3". An empty array passes.
        for(l--; l >= 0; l--)
            if(array[l] == null)
                throw new IllegalArgumentException((new StringBuilder()).append("array contains null at ").append(l).append("; length=").append(array.length).toString());
    }

    public static void fail()
    {
        throw new IllegalStateException("assertion failed");
    }

    public static void assertEqual(int i, int j)
    {
        if(i != j)
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(i).append(" != ").append(j).toString());
        else
            return;
    }

    public static void assertEqual(long first, long second)
    {
        if(first != second)
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(first).append(" != ").append(second).toString());
        else
            return;
    }

    public static void assertEqual(double first, double second)
    {
        // Plain != comparison, so NaN never matches itself and fails here, while 0.0 and -0.0
        // pass.
        if(first != second)
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(first).append(" != ").append(second).toString());
        else
            return;
    }

    public static void assertEqual(float first, float second)
    {
        // The same float rule applies: NaN fails, and 0.0 against -0.0 passes.
        if(first != second)
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(first).append(" != ").append(second).toString());
        else
            return;
    }

    public static void assertEqual(boolean first, boolean second)
    {
        if(first != second)
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(first).append(" != ").append(second).toString());
        else
            return;
    }

    private static boolean equalsNullable(Object first, Object second)
    {
        // Two nulls count as equal and a single null as unequal, so equals is only ever called on
        // a non-null first argument.
        if(first == null || second == null)
            return first == second;
        else
            return first.equals(second);
    }

    public static void assertEqual(Object first, Object second)
    {
        if(!equalsNullable(first, second))
            throw new IllegalArgumentException((new StringBuilder()).append("assertion failed: ").append(first).append(" != ").append(second).toString());
        else
            return;
    }
}
