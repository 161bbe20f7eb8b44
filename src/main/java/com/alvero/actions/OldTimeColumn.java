/*
 * Method-time column over the old snapshot's calculator. Its header depends on useSamples: "Old
 * Samples" for a samples comparison, otherwise "Old Time (ms)". SnapshotComparison passes its
 * samplesComparison flag as useSamples.
 */
package com.alvero.actions;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;

class OldTimeColumn extends MethodTimeColumn {
    final boolean useSamples;
    final SnapshotComparison owner;

    public OldTimeColumn(SnapshotComparison owner, MethodTimeCalculator config, boolean useSamples) {
        super(config);
        this.owner = owner;
        this.useSamples = useSamples;
    }

    @Override
    public String getValue() {
        String result = this.useSamples ? "Old Samples" : "Old Time (ms)";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
