package com.alvero.heap.writer;

import com.alvero.util.Asserts;

import java.util.Arrays;

final class OidIndex {
    private final int size;
    private final long[] oids;
    final ObjectIdIndex index;

    OidIndex(int size, long[] sorted) {
        if (sorted != null && sorted.length != size)
            Asserts.fail();
        this.size = size;
        oids = sorted;
        index = new ObjectIdIndex(oids);
    }

    /**
     * Without a sorted id array, ids index the snapshot directly.
     */
    OidIndex(int size) {
        this(size, null);
    }

    /**
     * The id at a one-based position, as indexOf returns it.
     */
    long oidAt(int index) {
        return oids[index - 1];
    }

    int size() {
        return size;
    }

    /**
     * Returns the one-based position of oid, or 0 for 0 or an unknown id. With no array, the id
     * itself is used as the index.
     */
    int indexOf(long oid) {
        if (oid == 0)
            return 0;
        if (oids == null)
            return (int) oid;
        long range = index.lookup(oid);
        // The lookup result packs the search range: the low 32 bits hold the start and the high 32
        // bits the end.
        int from = (int) range;
        int to = (int) (range >> 32);
        int i = Arrays.binarySearch(oids, from, to, oid);
        return i < 0 ? 0 : i + 1;
    }
}
