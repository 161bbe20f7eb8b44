/*
 * Range handler that feeds a column's numeric value for one tree node into the value bar, muting
 * null values.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.AggregateNode;
import com.alvero.snapshot.EventColumn;
import com.alvero.ui.StyledColor;

class NumericValueCell extends AbstractRangeHandler {
    final EventColumn column;
    final ColumnSource columnSource;

    public NumericValueCell(ColumnSource source, EventColumn column) {
        this.columnSource = source;
        this.column = column;
    }

    @Override
    public void apply(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value instanceof SampledNode) {
            // Sampled rows show nothing for aggregate columns.
            if (column instanceof AggregateNode) {
                return;
            }
        }
        long timeNanos = columnSource.getValue(value, column);
        // A parent row whose value is the NO_VALUE sentinel (-2) is left empty.
        if (value instanceof ParentNode && timeNanos == ColumnSource.NO_VALUE) {
            return;
        }
        if (columnSource.isNullValue(value, column)) {
            setRange(StyledColor.MUTED);
        }
        // Null values still reach setTime, after the muted style has been set.
        setTime(timeNanos);
    }
}
