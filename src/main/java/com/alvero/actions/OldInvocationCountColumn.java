/*
 * Invocation-count column headed "Old Inv. Count", computed by the inherited column over the old
 * snapshot's calculator. SnapshotComparison creates it only when both snapshots have telemetry
 * enabled.
 */
package com.alvero.actions;

import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;

class OldInvocationCountColumn extends InvocationCountColumn {
    final SnapshotComparison owner;

    public OldInvocationCountColumn(SnapshotComparison owner, MethodTimeCalculator config) {
        super(config);
        this.owner = owner;
    }

    @Override
    public String getValue() {
        String result = "Old Inv. Count";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
