/*
 * Groups rows that an inspection reports together into one inner tree node. Its children are the
 * rows themselves, and the first row stands for the whole group.
 */
package com.alvero.backtrace;

/**
 * Rows an inspection reports together, such as the threads that share a name. There is at least
 * one row.
 */
public class RowGroup implements TreeNode {
    protected final Row[] rows;

    public RowGroup(Row[] rows) {
        // This check guarantees that requireNode can always read rows[0]. The array is stored as
        // given and returned directly by getChildren.
        if (rows.length == 0) throw new IllegalArgumentException("a group needs rows");
        this.rows = rows;
    }

    @Override
    public TreeNode[] getChildren() {
        return rows;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Row requireNode() {
        return rows[0];
    }
}
