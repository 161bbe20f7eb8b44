/*
 * Reads a plain int cell of an event row from the owning table's store at this column's index, and
 * reports data type 0, matching type code 0 in EventTable.addColumn.
 */
package com.alvero.snapshot;

/**
 * An int column of an event table, such as the thread id, the stack frame or a user counter.
 */
public final class Column extends EventColumn {
    public Column(EventTable owner, int index, String name) {
        super(owner, index, name);
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public int getIntValue(int row) {
        return owner.store.getIntValue(owner, row, index);
    }

    @Override
    public long getValue(int row) {
        // Widened from the int cell, so the long and int accessors always agree.
        return getIntValue(row);
    }
}
