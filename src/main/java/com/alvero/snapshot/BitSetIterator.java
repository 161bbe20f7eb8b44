package com.alvero.snapshot;

import a.a.r;

/**
 * Walks the table's eventIndexList once from the first position; there is no reset.
 */
public final class BitSetIterator {
    private final r bits;
    private int position;

    public BitSetIterator(EventTable table) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.bits = table.eventIndexList;
        position = 0;
    }

    public boolean hasNext() {
        return position < bits.a();
    }

    public int next() {
        return bits.c(position++);
    }
}
