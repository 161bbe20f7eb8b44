/*
 * Turns a SearchScope and a NarrowMode into two flags: existingOnly is true only for EXISTING, and
 * narrowDown is true only for NARROW_DOWN. Both arguments are required.
 */
package com.alvero.treetable;

public final class NarrowingOptions {
    public final boolean existingOnly;
    public final boolean narrowDown;

    public NarrowingOptions(SearchScope scope, NarrowMode mode) {
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        existingOnly = scope == SearchScope.EXISTING;
        narrowDown = mode == NarrowMode.NARROW_DOWN;
    }
}
