/*
 * A table view that can be refilled with rows, optionally in incremental mode.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.views.TabContentSource;

public interface ChunkTable extends TabContentSource {
    void setItems(final Columns[] p0, final boolean p1);
}
