/*
 * Value bar renderer that forwards each node to its range handler, which
 * ColumnSource.createRenderer links back to this adapter through setSource.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.ValueBar;

class ValueCellAdapter extends ValueBar {
    final AbstractRangeHandler delegate;
    final ColumnSource columnSource;

    public ValueCellAdapter(ColumnSource source, AbstractRangeHandler delegatingHandler) {
        this.columnSource = source;
        this.delegate = delegatingHandler;
    }

    @Override
    protected void update(Object treeNode) {
        if (treeNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        delegate.apply(treeNode);
    }
}
