/*
 * Builds a coarse lookup over the sorted id array, with negative ids first. Each bucket of a
 * 65536-slot table stores ObjectSet.pack(first, end), which bounds the array positions to search
 * for an id. Negative ids go into a separate table keyed by their magnitude, and lookup picks the
 * table by the id's sign.
 */
package com.alvero.heap.writer;

import com.alvero.snapshot.ObjectSet;
import com.alvero.util.Asserts;
import com.alvero.util.Log;

final class ObjectIdIndex {
    private final IdLookupTable low;
    private final IdLookupTable high;

    private static final int TABLE_SIZE = 65536;

    public ObjectIdIndex(long[] oids) {
        if (oids == null) {
            low = IdLookupTable.EMPTY;
            high = IdLookupTable.EMPTY;
            return;
        }
        int len = oids.length;
        int split = 0;
        // split counts the leading negative ids, and the loop relies on the array being sorted so
        // that all negatives come first.
        while (split < len && oids[split] < 0) {
            split++;
        }
        Log.info("oid LUT: negative/positive: " + split + "/" + (len - split));
        if (split > 0) {
            // split - 1 is the negative id closest to zero, which gives the smallest magnitude and
            // so becomes the base of the low table.
            low = buildDescending(oids, split - 1);
        } else {
            low = IdLookupTable.EMPTY;
        }
        if (split < len) {
            high = buildAscending(oids, split);
        } else {
            high = IdLookupTable.EMPTY;
        }
    }

    public IdLookupTable buildAscending(long[] oids, int start) {
        if (oids == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        IdLookupTable result;
        long[] lut = new long[TABLE_SIZE];
        int len = oids.length;
        long valueBase = oids[start];
        int shift = 0;
        long maxValue = oids[len - 1];
        // The shift grows until the whole id range fits in 65536 buckets. For ids 10 to 20 the
        // range is 10, so shift stays 0.
        while (((maxValue - valueBase) >>> shift) >= lut.length) {
            shift++;
        }
        int oper = start;
        int prevIndex = (int) ((oids[oper] - valueBase) >>> shift);
        long word;
        // Trace for ids [10, 11, 20]: bucket 0 gets (0, 1) and bucket 1 gets (1, 2). Buckets 2 to
        // 10 get (2, 3), and the final loop keeps (2, 3) from 10 to the end, so lookup(15) yields
        // the range [2, 3).
        for (int i = start; i < len - 1; i++) {
            word = ObjectSet.pack(oper, i + 1);
            lut[prevIndex] = word;
            int currIndex = (int) ((oids[i + 1] - valueBase) >>> shift);
            if (currIndex != prevIndex) {
                // Bucket indices must rise with the ids, which holds only for sorted input.
                if (currIndex <= prevIndex) Asserts.fail();
                oper = i + 1;
                int k = prevIndex + 1;
                while (k <= currIndex) {
                    lut[k] = ObjectSet.pack(oper, oper + 1);
                    k++;
                }
                prevIndex = currIndex;
            }
        }
        // Every bucket from the last one to the table end points at the last run, up to len.
        for (int i = prevIndex; i < lut.length; i++) {
            word = ObjectSet.pack(oper, len);
            lut [i] = word;
        }
        result = new IdLookupTable(lut, valueBase, shift);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public IdLookupTable buildDescending(long[] oids, int start) {
        if (oids == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        IdLookupTable result;
        long[] lut = new long[TABLE_SIZE];
        int len = start + 1;
        // Ids are negated so that magnitudes index the table, walking from the most negative id,
        // where bucket indices fall.
        long valueBase = - oids[start];
        int shift = 0;
        long maxValue = - oids[0];
        while (((maxValue - valueBase) >>> shift) >= lut.length) {
            shift++;
        }
        int oper = 0;
        int prevIndex = (int) ((- oids[oper] - valueBase) >>> shift);
        for (int i = 0; i < len - 1; i++) {
            lut[prevIndex] = ObjectSet.pack(oper, i + 1);
            int currIndex = (int) ((- oids[i + 1] - valueBase) >>> shift);
            if (currIndex != prevIndex) {
                if (currIndex >= prevIndex) Asserts.fail();
                oper = i + 1;
                int k = prevIndex + 1;
                while (k <= currIndex) {
                    lut[k] = ObjectSet.pack(oper, oper + 1);
                    k++;
                }
                prevIndex = currIndex;
            }
        }
        for (int i = prevIndex; i >= 0; i--) {
            lut[i] = ObjectSet.pack(oper, len);
        }
        result = new IdLookupTable(lut, valueBase, shift);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public long lookup(long oid) {
        // Negative ids are looked up by magnitude, matching how buildDescending keyed them.
        if (oid < 0) {
            return low.lookup(- oid);
        } else {
            return high.lookup(oid);
        }
    }

}
