/*
 * Renders a row's size difference against a base size set by the owning model.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.BaseTreePanel;
import com.alvero.n.allocations.ObjectRecord;

final class SizeColumn extends BaseTreePanel {
    private long baseSize;

    public SizeColumn() {
        super(true);
    }

    public void setBaseSize(long baseSize) {
        this.baseSize = baseSize;
    }

    protected void update(ObjectRecord data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A row with objectId Long.MIN_VALUE has no size, so neither the total nor the value is
        // updated for it.
        if (data.objectId != Long.MIN_VALUE) {
            setTotal(baseSize);
            setValue(data.objectId);
        }
    }

}
