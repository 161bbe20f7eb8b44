/*
 * Base for filtered tree models of ObjectRecord rows that start empty and apply the given row
 * filter.
 */
package com.alvero.n.allocations;

import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.RowFilter;

public abstract class ObjectTableModel extends FilteredTreeModel {
    protected ObjectTableModel(RowFilter<ObjectRecord> filter) {
        super(ObjectRecord.EMPTY, filter);
    }
}
