/*
 * Keeps two LongArrays side by side, so that one index addresses a pair of longs. set writes both
 * halves, clear empties both, and size is taken from the first array.
 */
package com.alvero.snapshot;

import com.alvero.util.LongArray;

public class DualLongArray {

    final LongArray first;
    final LongArray second;

    public DualLongArray(int size) {
        this.first = new LongArray(size);
        this.second = new LongArray(size);
    }

    public void set(int index, long time, long offset) {
        this.first.set(index, time);
        this.second.set(index, offset);
    }

    public int size() {
        return first.size();
    }

    public long getFirst(int index) {
        return first.get(index);
    }

    public long getSecond(int index) {
        return second.get(index);
    }

    public void clear() {
        first.clear();
        second.clear();
    }

    public boolean isEmpty() {
        return size() != 0;
    }

    public boolean hasSamples() {
        return size() != 0;
    }
}
