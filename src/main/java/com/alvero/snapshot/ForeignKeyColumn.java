/*
 * Reads the master event row held in an event's foreign key cell, and counts the events of one
 * master through the store's parentIndex; the master table id comes from the column name in
 * EventTable.addColumn.
 */
package com.alvero.snapshot;

/**
 * The column that links an event to its master event: its value is the master's event row.
 */
public final class ForeignKeyColumn extends EventColumn {
    private final int masterTableId;

    public ForeignKeyColumn(EventTable owner, int index, String name, int masterTableId) {
        super(owner, index, name);
        this.masterTableId = masterTableId;
    }

    @Override
    public int getDataType() {
        return 3;
    }

    public int getMasterTableId() {
        return masterTableId;
    }

    public int resolveMasterRow(int row) {
        return getIntValue(row);
    }

    /**
     * The number of events of this table that belong to the same master event as row.
     */
    public int getMasterRowSize(int row) {
        int master = resolveMasterRow(row);
        // A cell of 0 means no master event, so the count is 0 without consulting parentIndex.
        return master == 0 ? 0 : owner.store.parentIndex.getCount(master);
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
