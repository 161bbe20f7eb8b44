/*
 * Clears a node state's filtered children so they are recomputed under a new filter; setFilter
 * runs it over all cached states.
 */
package com.alvero.treetable;

import com.alvero.util.AbstractConsumer;

class FilterUpdater extends AbstractConsumer {
    final FilteredTreeModel model;

    public FilterUpdater(FilteredTreeModel model) {
        this.model = model;
    }

    protected void resetChildren(NodeState state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        state.visibleChildren = null;
        // Leaf state becomes 1 only when children are loaded and empty; null or non-empty children
        // give 0 (unknown), so isLeaf or populate decides again later.
        state.leafState = (byte) ((state.children == null || state.children.length != 0) ? 0 : 1);
    }

    @Override
    protected void handle(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        resetChildren((NodeState) arg);
    }
}
