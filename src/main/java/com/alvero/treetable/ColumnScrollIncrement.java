/*
 * Scroll bar whose block increment is one table column's current width, so a page step moves by a
 * whole column.
 */
package com.alvero.treetable;

import com.alvero.ui.FastScrollBar;

/*package*/ class ColumnScrollIncrement extends FastScrollBar {
    final HeaderPanel owner;
    final int columnIndex;

    ColumnScrollIncrement (HeaderPanel owner, int unitIncrement, int columnIndex) {
        super(unitIncrement);

        this.owner = owner;
        this.columnIndex = columnIndex;
    }

    @Override
    public int getBlockIncrement (int dir) {
        // A column that is not in the view converts to -1, and the unit increment is used instead.
        int viewColumnIndex = owner.table.convertColumnIndexToView(this.columnIndex);

        return viewColumnIndex != -1 ? owner.table.getColumnModel().getColumn(viewColumnIndex).getWidth() : getUnitIncrement();
    }
}
