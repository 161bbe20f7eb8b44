/*
 * Computes one row's height as its header strip height plus the theme's bar height, cached like
 * HeaderSizer and reset together with it.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.laf.LafTheme;
import com.alvero.util.CachedSize;
import org.jetbrains.annotations.NotNull;

final class RowsSizer extends CachedSize {
    @NotNull
    final TimelineView view;

    RowsSizer(@NotNull TimelineView view1) {
        super();
        this.view = view1;
    }

    @Override
    protected int compute() {
        return this.view.headerSizer.get() + LafTheme.getStateHolder().barHeight;
    }
}
