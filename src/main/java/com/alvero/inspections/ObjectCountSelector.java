/*
 * Value bar for the object count column of the deepest-objects table. update rejects null and
 * delegates to selectCount, which sets the value to a DeepestObjectGroup's getCount. Any other row
 * leaves the bar as it was, and no total is ever set here.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ObjectCountSelector extends ValueBar {

    final DeepestObjectsView owner;

    /**
     * @param owner a {@link DeepestObjectsView} object.
     */
    public ObjectCountSelector(DeepestObjectsView owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectCount(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!(node instanceof DeepestObjectGroup)) {
            return;
        }

        setValue(((DeepestObjectGroup) node).getCount());
    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        selectCount((Columns) node);
    }
}
