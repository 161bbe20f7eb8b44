/*
 * Rebuilds the owning stacks view whenever the hovered or the primary point on the graph changes.
 * It calls refresh, so the view's remembered indices are cleared first.
 */
package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimePoint;

import org.jetbrains.annotations.NotNull;

class SelectionChangeListener implements SelectionListener {
    final StacksView owner;

    public SelectionChangeListener(StacksView view) {
        owner = view;
    }

    /**
     * A hover change also forces a rebuild, although the view itself reads only the primary point.
     */
    @Override
    public void onHoveredChanged(@NotNull SelectionModel model, TimePoint previous, final TimePoint point) {
        owner.refresh();
    }

    @Override
    public void onPrimaryChanged(@NotNull SelectionModel model, TimePoint current, TimePoint old) {
        // A click on the graph selects another point, whose stack traces are then shown.
        owner.refresh();
    }
}
