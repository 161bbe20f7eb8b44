/*
 * Adds to the counting stats the distinct arrays seen in a slot and their total length.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntSet;


class ReferenceStats extends CountingStats {
    IntSet pending = new IntSet(2, 0.75f);
    long accumulated;

    public ReferenceStats(char type) {
        super(type);
    }
}
