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

    /**
     * Whether methods were counted. Rows 1 to 6 of the call counts hold the session's running
     * totals (the limits, classes unloaded, threads and deadlocks that the telemetry reads through
     * SnapshotDatabase.getCallCount), which are no method's count.
     */
    public boolean hasData() {
        for (int i = 7; i < values.size(); i++) {
            if (values.get(i) != 0) return true;
        }
        return false;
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
