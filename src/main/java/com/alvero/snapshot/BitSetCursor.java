package com.alvero.snapshot;

import a.a.r;

/**
 * Same one-pass walk as BitSetIterator, but over a given r instead of a table's list.
 */
public final class BitSetCursor {
    private final r bits;
    private int position;

    public BitSetCursor(r bits) {
        if (bits == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.bits = bits;
        position = 0;
    }

    public boolean hasNext() {
        return position < bits.a();
    }

    public int next() {
        return bits.c(position++);
    }
}
