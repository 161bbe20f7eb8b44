/*
 * Filled during the first pass through addObjectArray and checkRange, then queried with
 * isCompressed once an OidIndex exists. The samples live in two parallel fixed arrays. The min,
 * max and count gathered by checkRange only feed toString.
 */
package com.alvero.heap.writer;

import com.alvero.util.Log;

/**
 * Tells from the first pass whether a snapshot with 8-byte ids was taken with compressed
 * references. Object ids of such a dump are addresses, so an object array that sits closer to the
 * next object than its uncompressed size (24 bytes of header and length plus 8 bytes an element)
 * must hold 4-byte references.
 */
class CompressedRefDetector {
    private static final int MAX_SAMPLES = 10_000;

    final HprofSnapshotLoader loader;
    /**
     * These are parallel arrays: slot i holds one sampled array's id and its length.
     */
    private final long[] sampleIds = new long[MAX_SAMPLES];
    private final long[] sampleLengths = new long[MAX_SAMPLES];
    private int sampleCount;
    private long minId = Long.MAX_VALUE;
    private long maxId = Long.MIN_VALUE;
    private long refCount;

    CompressedRefDetector(HprofSnapshotLoader loader) {
        this.loader = loader;
    }

    /**
     * Keeps the first object arrays with at least two elements as samples.
     */
    void addObjectArray(long oid, long length) {
        // Arrays beyond the first 10,000 that qualify are ignored, which bounds memory at two
        // arrays of 10,000 longs.
        if (length >= 2 && sampleCount < MAX_SAMPLES) {
            sampleIds[sampleCount] = oid;
            sampleLengths[sampleCount] = length;
            sampleCount++;
        }
    }

    /**
     * Statistics pass: notes the extent of the ids and the number of references seen.
     */
    void checkRange(long oid, long count) {
        minId = Math.min(minId, oid);
        maxId = Math.max(maxId, oid);
        refCount += count;
    }

    boolean isCompressed(OidIndex oids) {
        if (!loader.bigIds) {
            return false;
        }
        // When no sample passes the test, for example when no arrays were sampled, the result is
        // false.
        for (int i = 0; i < sampleCount; i++) {
            int index = oids.indexOf(sampleIds[i]);
            // Index 0 is skipped, and so is an id with no successor in the index, since there is
            // no next id to measure the gap against.
            if (index == 0 || index >= oids.size()) {
                continue;
            }
            long gap = oids.oidAt(index + 1) - sampleIds[i];
            // For a 3-element array the uncompressed minimum is 24 + 8 * 3 = 48 bytes. If the next
            // id is only 32 bytes further on, the answer is true, and one such array is enough.
            if (gap < 24 + 8 * sampleLengths[i]) {
                Log.info("compressed references: array " + sampleIds[i] + " of " + sampleLengths[i] + " elements is followed after " + gap + " bytes");
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ids " + minId + ".." + maxId + ", references " + refCount;
    }
}
