/*
 * Stateless checks that ThreadStatesModel.onSnapshotChanged combines: a stamp change rebuilds
 * event indices, an offset change rebuilds telemetry blocks, and a scope change may reset the
 * static scale.
 */
package com.alvero.ui.timeline;

import java.util.Objects;

/**
 * Compares two ViewSnapshot instances, one part at a time.
 */
final class SnapshotDiffer {
    private SnapshotDiffer() {
    }

    static boolean stampChanged(final ViewSnapshot before, final ViewSnapshot after) {
        return before.stamp != after.stamp;
    }

    static boolean offsetChanged(final ViewSnapshot before, final ViewSnapshot after) {
        return before.offset != after.offset;
    }

    static boolean scopeChanged(final ViewSnapshot before, final ViewSnapshot after) {
        // Objects.equals counts two null scopes as equal.
        return !Objects.equals(before.scope, after.scope);
    }
}
