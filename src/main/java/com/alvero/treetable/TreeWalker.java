/*
 * Depth-first walk over a model's filtered children, starting at the invisible root (null). visit
 * fetches a node's children before calling accept, so a rejected node's children still get loaded,
 * and a false from accept anywhere stops the whole walk.
 */
package com.alvero.treetable;

public abstract class TreeWalker<T> {
    private final FilteredTreeModel<T> model;

    public TreeWalker(FilteredTreeModel<T> model) {
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.model = model;
    }

    protected abstract boolean accept(T n);

    public final void walk() {
        visit(null);
    }

    public boolean visit(T node) {
        T[] children = model.getChildren(node);
        if (node == null || accept(node)) {
            for (T child : children) {
                if (!visit(child)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
