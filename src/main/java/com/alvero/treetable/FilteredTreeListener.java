/*
 * Callbacks from a FilteredTreeModel. onNodeChanged comes from fireNodeChanged, while fireChange
 * calls beforeChange on all listeners before any afterChange. Each default only rejects null
 * arguments and otherwise does nothing, so an implementor overrides only the callbacks it needs.
 */
package com.alvero.treetable;

public interface FilteredTreeListener<T> {
    default void onNodeChanged(FilteredTreeModel<T> model, T node) {
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (node == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    default void beforeChange(FilteredTreeModel<T> model, ChangeKind change) {
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (change == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    default void afterChange(FilteredTreeModel<T> model, ChangeKind change) {
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (change == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }
}
