/*
 * Abstract TreeWalker over a FilteredTreeModel; during traversal it sees only the children that
 * the SearchController reports as visible for each node.
 */
package com.alvero.treetable;

import com.alvero.util.TreeWalker;

abstract class RowValueOverlay extends TreeWalker {
    private final FilteredTreeModel source;

    final SearchController owner;

    public RowValueOverlay(SearchController owner, FilteredTreeModel source) {
        super();
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.owner = owner;
        this.source = source;
    }


    /**
     * Children come from owner.getVisibleChildren, so nodes that call leaves out are never walked.
     */
    @Override
    protected final Object[] children(Object node) {
        final Object[] result = owner.getVisibleChildren(source, node);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
