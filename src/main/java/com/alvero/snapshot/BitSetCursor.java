/*
 * Steps once through an IntArrayValue from index 0; next returns the current int and advances, so
 * call it only after hasNext is true.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntArrayValue;


public final class BitSetCursor {
    private final IntArrayValue bits;
    private int position;

    public BitSetCursor(IntArrayValue bits) {
        if (bits == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.bits = bits;
        position = 0;
    }

    public boolean hasNext() {
        return position < bits.size();
    }

    public int next() {
        return bits.get(position++);
    }
}
