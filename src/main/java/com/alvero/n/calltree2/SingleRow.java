/*
 * A table row that stands for one event row index. Its values are read from the view when
 * requested, and its key is the boxed index, so rebuilt instances for the same row match in tree
 * paths.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import com.alvero.treetable.RowMarker;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

final class SingleRow extends Row implements RowMarker, SampledNode {
    final int row;

    public SingleRow(int row) {
        super((ExpandAllListener) null);
        // Negative indices are rejected; a row index starts at 0.
        if(row < 0) {
            Asserts.fail();
        }

        this.row = row;
    }

    @Override
    public final boolean containsRow(int row) {
        return row == this.row;
    }

    @Override
    public final long rowIdFor(EventColumn column, CallTreePanel view) {
        // Nothing is stored per column; each call reads the current value from the view.
        return view.valueAt(this.row, column);
    }

    @NotNull
    @Override
    public final Object getKey() {
        return Integer.valueOf(this.row);
    }

    @Override
    public int getRow() {
        return this.row;
    }
}
