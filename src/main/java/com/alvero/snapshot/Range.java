/*
 * Mutable pair of int bounds, start and end, with no checks.
 */
package com.alvero.snapshot;

public class Range {
    public int start;
    public int end;
}
