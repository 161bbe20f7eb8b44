/*
 * Value bar for the distance column of the deepest-objects table. For a DeepestObjectGroup row it
 * sets the value from getTotalSize and the total from the inspection's maxDepth, reached through
 * owner.owner. Other rows leave the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class DistanceSelector extends ValueBar {

    final DeepestObjectsView owner;

    /**
     * @param owner a {@link DeepestObjectsView} object.
     */
    public DistanceSelector(DeepestObjectsView owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectDistance(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!(node instanceof DeepestObjectGroup)) {
            return;
        }

        setValue(((DeepestObjectGroup) node).getTotalSize());
        // maxDepth stays 0 until the inspection has collected chunks at least once.
        setTotal(this.owner.owner.maxDepth);
    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        selectDistance((Columns) node);
    }
}
