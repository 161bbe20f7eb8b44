package com.alvero.snapshot;

import com.alvero.util.collections.IntArrayValue;


/**
 * Walks the table's keys once from the first position; there is no reset.
 */
public final class BitSetIterator {
    private final IntArrayValue bits;
    private int position;

    public BitSetIterator(EventTable table) {
        if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.bits = table.keys;
        position = 0;
    }

    public boolean hasNext() {
        return position < bits.size();
    }

    public int next() {
        return bits.get(position++);
    }
}
