/*
 * Reacts to layout changes by dropping the selection, whose index may no longer match a cell, and
 * then invalidating the view.
 */
package com.alvero.ui.timeline;

import org.jetbrains.annotations.NotNull;

class ModelWatcher extends Listener {
    @NotNull
    final TimelineView view;

    ModelWatcher(@NotNull TimelineView view1) {
        super();
        this.view = view1;
    }

    @Override
    protected void onChanged() {
        this.view.setSelection(null);
        this.view.invalidate();
    }
}
