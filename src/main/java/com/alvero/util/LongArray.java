/*
 * Uses the same layout as IntArray, 4096 slots per chunk addressed by index >> 12 and index &
 * 4095, but each chunk is either an int[] or a long[]. A chunk starts as int[] and is replaced by
 * a long[] copy the first time a value outside the int range lands in it; it is never turned back.
 * get tests the chunk's runtime type to read it. size, one past the highest index set, bounds
 * count, copyTo and reads.
 */
package com.alvero.util;

import gnu.trove.procedure.TIntLongProcedure;

/**
 * A growable array of longs indexed by int, where unset slots read as 0. Storage is split into
 * chunks that are allocated on the first write into them. A chunk holds ints until a value that
 * does not fit in an int is written into it, and longs from then on.
 */
public final class LongArray {
    private static final int SHIFT = 12;
    private static final int CHUNK = 1 << SHIFT;
    private static final int MASK = CHUNK - 1;

    private Object[] chunks;
    private int size;

    public LongArray(int initialCapacity) {
        chunks = new Object[Math.max(1, (initialCapacity + MASK) >> SHIFT)];
    }

    public int size() {
        return size;
    }

    public long get(int index) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        if (index >= size) {
            return 0;
        }
        Object chunk = chunks[index >> SHIFT];
        if (chunk == null) {
            return 0;
        }
        // Both branches widen to long; an int[] chunk only ever holds values that passed the range
        // check in set.
        return chunk instanceof int[] ? ((int[]) chunk)[index & MASK] : ((long[]) chunk)[index & MASK];
    }

    public void set(int index, long value) {
        if (index < 0) {
            throw new UnexpectedValueException(index);
        }
        int c = index >> SHIFT;
        if (c >= chunks.length) {
            Object[] next = new Object[Math.max(c + 1, chunks.length * 2)];
            System.arraycopy(chunks, 0, next, 0, chunks.length);
            chunks = next;
        }
        Object chunk = chunks[c];
        if (chunk == null) {
            chunk = new int[CHUNK];
            chunks[c] = chunk;
        }
        if (chunk instanceof int[]) {
            // A value survives the cast to int only if it lies within the int range; 3000000000
            // fails and promotes the chunk.
            if (value == (int) value) {
                ((int[]) chunk)[index & MASK] = (int) value;
            }
            else {
                int[] ints = (int[]) chunk;
                long[] longs = new long[CHUNK];
                // Widening keeps each int's sign, so stored negatives read back the same from the
                // long[] copy.
                for (int i = 0; i < CHUNK; i++) {
                    longs[i] = ints[i];
                }
                longs[index & MASK] = value;
                chunks[c] = longs;
            }
        }
        else {
            ((long[]) chunk)[index & MASK] = value;
        }
        size = Math.max(size, index + 1);
    }

    /**
     * Reads, adds, then writes, so even a sum of 0 extends size, and the sum can promote the
     * chunk.
     */
    public void add(int index, long delta) {
        set(index, get(index) + delta);
    }

    public void clear() {
        java.util.Arrays.fill(chunks, null);
        size = 0;
    }

    public boolean hasValues() {
        return count() != 0;
    }

    /**
     * The number of nonzero slots.
     */
    public int count() {
        int n = 0;
        // Goes through get for every index below size, so cost grows with size and not with the
        // nonzero count; hasValues pays the same.
        for (int i = 0; i < size; i++) {
            if (get(i) != 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Passes each nonzero slot with its index, in index order, until the procedure returns false.
     */
    public void copyTo(TIntLongProcedure procedure) {
        for (int i = 0; i < size; i++) {
            long value = get(i);
            if (value != 0 && !procedure.execute(i, value)) {
                return;
            }
        }
    }

    /**
     * Unlike in IntArray, chunkCount here counts only allocated chunks. The estimate adds 16 bytes
     * per array plus 4 or 8 per slot: 16400 for an int chunk and 32784 for a long one.
     */
    public void collectStats(MutableLong capacity, MutableLong chunkCount, MutableLong intChunkCount, MutableLong longChunkCount, MutableLong longChunkSize, MutableLong estimate) {
        capacity.addValue((long) chunks.length * CHUNK);
        long bytes = 16L + 8L * chunks.length;
        for (Object chunk : chunks) {
            if (chunk == null) continue;
            chunkCount.addValue(1);
            if (chunk instanceof int[]) {
                intChunkCount.addValue(1);
                bytes += 16L + 4L * CHUNK;
            }
            else {
                longChunkCount.addValue(1);
                longChunkSize.addValue(CHUNK);
                bytes += 16L + 8L * CHUNK;
            }
        }
        estimate.addValue(bytes);
    }
}
