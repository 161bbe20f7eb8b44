package com.alvero.snapshot;

import com.alvero.util.LongArray;
import com.alvero.util.collections.IntLongProcedure;

public class CounterArray {

    final LongArray values;
    /**
     * Set only by a nonzero count. Writing zero later leaves it false, and only clear() resets it,
     * so copyTo and count may still reach the array.
     */
    private boolean empty;

    public CounterArray(int size) {
        values = new LongArray(size);
        empty = true;
    }

    public void set(int index, long count) {
        values.set(index, count);
        if (count != 0) {
            empty = false;
        }
    }

    public long get(int index) {
        return values.get(index);
    }

    public void clear() {
        values.clear();
        empty = true;
    }

    public int size() {
        return values.size();
    }

    /**
     * Asks the array directly, without the empty shortcut.
     */
    public boolean hasValues() {
        return values.hasValues();
    }

    public void copyTo(IntLongProcedure other) {
        if (other == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (empty) return;
        values.copyTo(other);
    }

    public int count() {
        if (empty) return 0;
        return values.count();
    }
}
