/*
 * Sets one visibility flag on a node state and clears its filtered children so they are
 * recomputed; setAllVisible applies it to all cached states.
 */
package com.alvero.treetable;

import com.alvero.util.AbstractConsumer;

class VisibilityUpdater extends AbstractConsumer {
    final boolean visible;
    final FilteredTreeModel model;

    public VisibilityUpdater(FilteredTreeModel model, boolean visible) {
        this.model = model;
        this.visible = visible;
    }

    protected void applyVisibility(NodeState state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        state.visible = visible;
        state.visibleChildren = null;
        // Leaf state resets to 1 only for loaded, empty children, else 0 (unknown), since the
        // hidden and filtered count is settled when visibleChildren is recomputed.
        state.leafState = (byte) ((state.children == null || state.children.length != 0) ? 0 : 1);
    }

    @Override
    protected void handle(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        applyVisibility((NodeState) arg);
    }
}
