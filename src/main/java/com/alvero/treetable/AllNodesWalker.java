/*
 * Walks a FilteredTreeModel's tree accepting every non-null node, so every node reachable through
 * filtered children is visited and its children loaded and filtered.
 */
package com.alvero.treetable;

class AllNodesWalker extends TreeWalker {
    final FilteredTreeModel model;

    public AllNodesWalker(FilteredTreeModel model, FilteredTreeModel filteredTreeModel) {
        super(filteredTreeModel);
        this.model = model;
    }

    @Override
    protected boolean accept(Object n) {
        if (n == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return true;
    }
}
