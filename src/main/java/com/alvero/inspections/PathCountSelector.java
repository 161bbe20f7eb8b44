/*
 * Value bar that shows the count of a CollectionGroup row. update rejects null, casts the row to
 * Columns and calls selectNode. Any other kind of row returns without touching the bar, and no
 * total is set.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class PathCountSelector extends ValueBar {

    final CollectionOverheadRun owner;

    /**
     * @param owner a {@link CollectionOverheadRun} object.
     */
    public PathCountSelector(CollectionOverheadRun owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectNode(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!(node instanceof CollectionGroup)) {
            return;

        }

        setValue(((CollectionGroup) node).getCount());

    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        selectNode((Columns) node);
    }
}
