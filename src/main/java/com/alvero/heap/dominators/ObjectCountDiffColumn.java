/*
 * Displays one numeric column against a base total. The owning model must call setBaseObjects
 * before rows are updated. Each update writes the row's fieldIndex as the value and baseObjects as
 * the total, unless fieldIndex holds the Integer.MIN_VALUE marker.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

/**
 * Shows each row's fieldIndex against a base object count, which the owning model sets.
 */
final class ObjectCountDiffColumn extends BaseTreePanel {
    private long baseObjects;

    public ObjectCountDiffColumn() {
        super(true);
    }

    /**
     * Applies to later updates only; values already set on the cell are not redone.
     */
    public void setBaseObjects(long baseObjects) {
        this.baseObjects = baseObjects;
    }

    protected void update(ObjectRecord data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A row whose fieldIndex is Integer.MIN_VALUE leaves the cell's base and value unset. A
        // zero difference is still shown.
        if (data.fieldIndex != Integer.MIN_VALUE) {
            setTotal(baseObjects);
            setValue(data.fieldIndex);
        }
    }

}
