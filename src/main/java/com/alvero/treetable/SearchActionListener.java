package com.alvero.treetable;

/*package*/ class SearchActionListener implements FilteredTreeListener {
    final SearchController controller;

    public SearchActionListener (SearchController controller) {
        this.controller = controller;
    }

    /**
     * COMPARATOR changes do not re-filter. SEARCH is the kind applyFilter fires itself, so ignoring
     * it prevents recursion. Re-filters without firing, since a change is already underway.
     */
    @Override
    public void beforeChange (FilteredTreeModel model, ChangeKind kind) {
        if (model == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (kind == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        if (kind == ChangeKind.COMPARATOR || kind == ChangeKind.SEARCH) {
            return;
        }
        else {
            controller.applyFilter(false);
        }
    }
}
