/*
 * Names one cell of an event table by its column and row index. isDefaultType tells whether that
 * column is its table's frame column.
 */
package com.alvero.backtrace;

import com.alvero.snapshot.EventColumn;

/**
 * A cell of an event row: the column and the row.
 */
final class RowKey {
    final EventColumn type;
    final int index;

    RowKey(EventColumn type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * True for the stack frame cell, whose value is the call tree frame of the event.
     */
    boolean isDefaultType() {
        // Compares by reference with the frameColumn of the table that owns this column.
        return type == type.getOwner().frameColumn;
    }
}
