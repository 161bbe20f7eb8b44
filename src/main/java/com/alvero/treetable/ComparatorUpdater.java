/*
 * Re-sorts a node's cached child arrays with a comparator. FilteredTreeModel.setComparator passes
 * one to nodeStates.forEachValue, and handle casts each argument it gets to NodeState.
 */
package com.alvero.treetable;

import com.alvero.util.AbstractConsumer;

import java.util.Arrays;
import java.util.Comparator;

class ComparatorUpdater extends AbstractConsumer {
    final Comparator comparator;
    final FilteredTreeModel model;

    public ComparatorUpdater(FilteredTreeModel model, Comparator comparator) {
        this.model = model;
        this.comparator = comparator;
    }

    protected void sortChildren(NodeState state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object[] children = state.children;
        // Both null checks skip nodes whose children are not loaded or not filtered yet.
        // visibleChildren may be the very array held in children, since filterVisible returns its
        // input when every node passes; that array is then sorted twice.
        if (children != null) {
            Arrays.sort(children, comparator);
        }
        Object[] visibleChildren = state.visibleChildren;
        if (visibleChildren != null) {
            Arrays.sort(visibleChildren, comparator);
        }
    }

    @Override
    protected void handle(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        sortChildren((NodeState) arg);
    }
}
