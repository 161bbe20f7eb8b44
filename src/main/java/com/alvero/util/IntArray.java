/*
 * An index picks its chunk by its high bits (index >> 12) and its slot by its low bits (index &
 * 4095), so index 5000 is slot 904 of chunk 1. size is one past the highest index written. Reads
 * at or beyond size, or into an unallocated chunk, return the default, and new chunks are
 * pre-filled with it so their unwritten slots read the same.
 */
package com.alvero.util;

/**
 * A growable array of ints indexed by int, where unset slots read as the default value given at
 * construction. Storage is split into chunks that are allocated on the first write into them.
 */
public final class IntArray {
    private static final int SHIFT = 12;
    private static final int CHUNK = 1 << SHIFT;
    private static final int MASK = CHUNK - 1;

    private final int defaultValue;
    private int[][] chunks;
    private int size;

    public IntArray(int initialCapacity, int defaultValue) {
        this.defaultValue = defaultValue;
        // Rounds the capacity up to whole chunks, never fewer than one: 5000 gives 2 and 0 gives
        // 1.
        chunks = new int[Math.max(1, (initialCapacity + MASK) >> SHIFT)][];
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        if (index >= size) {
            return defaultValue;
        }
        int[] chunk = chunks[index >> SHIFT];
        return chunk == null ? defaultValue : chunk[index & MASK];
    }

    public void set(int index, int value) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        int c = index >> SHIFT;
        if (c >= chunks.length) {
            // Grows the table to double its length, or just enough for the target chunk if that is
            // more: length 2 and index 20000 (chunk 4) give 5.
            int[][] next = new int[Math.max(c + 1, chunks.length * 2)][];
            System.arraycopy(chunks, 0, next, 0, chunks.length);
            chunks = next;
        }
        int[] chunk = chunks[c];
        if (chunk == null) {
            chunk = new int[CHUNK];
            if (defaultValue != 0) {
                java.util.Arrays.fill(chunk, defaultValue);
            }
            chunks[c] = chunk;
        }
        chunk[index & MASK] = value;
        size = Math.max(size, index + 1);
    }

    public void clear() {
        // Drops every chunk but keeps the table's length, so the capacity reported by collectStats
        // does not shrink.
        java.util.Arrays.fill(chunks, null);
        size = 0;
    }

    public void collectStats(MutableLong capacity, MutableLong chunkCount, MutableLong intChunkCount, MutableLong estimate) {
        capacity.addValue((long) chunks.length * CHUNK);
        chunkCount.addValue(chunks.length);
        long bytes = 16L + 8L * chunks.length;
        for (int[] chunk : chunks) {
            if (chunk == null) continue;
            intChunkCount.addValue(1);
            bytes += 16L + 4L * CHUNK;
        }
        estimate.addValue(bytes);
    }
}
