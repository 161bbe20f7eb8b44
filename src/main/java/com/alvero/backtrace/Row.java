/*
 * An event row that serves as a leaf of an inspection's result tree. It reports no children and
 * returns itself whenever a node's representative row is asked for.
 */
package com.alvero.backtrace;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;

/**
 * One event row found by an inspection.
 */
public class Row extends ItemRef implements TreeNode {
    public Row(EventTable table, int row) {
        super(table, row);
    }

    @Override
    public TreeNode[] getChildren() {
        return EMPTY;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public Row requireNode() {
        return this;
    }
}
