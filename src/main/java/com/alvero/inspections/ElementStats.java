/*
 * Measures savings for one primitive field: each instance recorded at a width saves the declared
 * size minus that width.
 */
package com.alvero.inspections;

import com.alvero.util.Asserts;

class ElementStats extends TypeStatsBase {
    public ElementStats(char kind) {
        super(kind);
    }

    @Override
    public long sumForWidth(int width) {
        int widthCode = widthCode();
        // Example: 400 instances of an int field that fit a byte give 400 * 3 = 1200.
        int result = strategy.statsFor(width).distribution.size() * (widthCode - width);
        if (result < 0) {
            Asserts.fail();
        }
        return result;
    }
}
