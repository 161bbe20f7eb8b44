/*
 * Callbacks TimeModel fires when its tick count, effective scale or offset changes; each defaults
 * to doing nothing.
 */
package com.alvero.obfuscator.timeline;

import javax.annotation.Nonnull;

public interface TimeModelListener {
    public default void onTicksChanged(@Nonnull TimeModel timeModel) {
    }

    public default void onScaleChanged(@Nonnull TimeModel timeModel) {
    }

    public default void onOffsetChanged(int offset, int oldOffset) {
    }
}
