/*
 * Adapts the table's column source to Row objects. Values come from rowIdFor, and labels come from
 * describe. A cell is reported as null only for a single row in a grouped column while the panel's
 * column setup has an intersection.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;

final class TableColumn2 extends ColumnSource {
    final CallTreePanel view;

    protected TableColumn2(CallTreePanel view, EventTable table) {
        super(table);
        this.view = view;
    }

    protected boolean matches(Row row, EventColumn column) {
        // All three conditions must hold; aggregated rows always show their value.
        return this.view.columnConfig.hasIntersection() && this.view.columnConfig.isGrouped(column.name) && row instanceof SingleRow;
    }

    protected String labelOf(Row row, EventColumn column) {
        return row.describe(column, this.view);
    }

    protected long valueOf(Row row, EventColumn column) {
        // For aggregated rows this can return -2 when the view has no slot for the column.
        return row.rowIdFor(column, this.view);
    }

    @Override
    protected long getValue(Object row, EventColumn column) {
        return this.valueOf((Row)row, column);
    }

    @Override
    protected boolean isNullValue(Object row, EventColumn column) {
        return this.matches((Row)row, column);
    }

    @Override
    protected String formatValue(Object row, EventColumn column) {
        return this.labelOf((Row)row, column);
    }
}
