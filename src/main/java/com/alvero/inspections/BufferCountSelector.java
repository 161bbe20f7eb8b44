/*
 * Value bar for the count column of the direct-buffers table. update rejects null, treats the row
 * as a Columns node and passes it to selectCount. selectCount shows a DirectBufferGroup's count
 * and leaves the bar untouched for any other row.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class BufferCountSelector extends ValueBar {

    final DirectBuffersView owner;

    /**
     * @param owner a {@link DirectBuffersView} object.
     */
    public BufferCountSelector(DirectBuffersView owner) {
        this.owner = owner;
    }

    /**
     * @param node a {@link Columns} object.
     */
    protected void selectCount(Columns node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!(node instanceof DirectBufferGroup)) {
            return;
        }

        this.setValue(((DirectBufferGroup) node).getCount());
    }

    @Override
    protected void update(Object node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.selectCount((Columns) node);
    }
}
