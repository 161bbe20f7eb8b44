/*
 * An EventColumn whose values are ints read from the owning table's store by row and column index;
 * getValue widens that int to long.
 */
package com.alvero.snapshot;

/**
 * An object column of an event table: the id of the object the event is about, such as the file
 * or socket of a resource table.
 */
public final class ReferenceColumn extends EventColumn {
    public ReferenceColumn(EventTable owner, int index, String name) {
        super(owner, index, name);
    }

    @Override
    public int getDataType() {
        return 5;
    }

    @Override
    public int getIntValue(int row) {
        return owner.store.getIntValue(owner, row, index);
    }

    @Override
    public long getValue(int row) {
        return getIntValue(row);
    }
}
