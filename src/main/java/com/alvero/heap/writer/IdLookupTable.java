/*
 * Maps an id to a stored long by bucketing: the bucket index is (id - base) shifted right by
 * shift, so each slot covers 2^shift consecutive ids.
 */
package com.alvero.heap.writer;

import com.alvero.util.Asserts;

final class IdLookupTable {
    private final long base;
    private final long[] values;
    private final int shift;

    static final IdLookupTable EMPTY = new IdLookupTable(new long[0], 1, 0);

    public IdLookupTable(long[] values, long valueBase, int shift) {
        if (values == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.base = valueBase;
        if (valueBase <= 0) Asserts.fail();
        this.values = values;
        this.shift = shift;
    }

    public long lookup(long id) {
        int i = (int) ((id - base) >>> shift);
        // An index outside the table gives 0 instead of throwing.
        if (i < 0 || i >= values.length) return 0;
        return values[i];
    }

}
