/*
 * Bar cell for one ThrowCountMeasure column of the exceptions table. On each update it shows the
 * row's count divided by the measure's unit weight. Unless several columns share the table, it
 * also sets the list total, divided by the same weight, as its total.
 */
package com.alvero.legend;

import com.alvero.ui.ValueBar;

final class ValueColumn
    extends ValueBar
{
    private final ThrowCountMeasure tab;
    private final boolean icon;
    final ExceptionTableBase table;

    public ValueColumn(ExceptionTableBase table, ThrowCountMeasure pTab, boolean pSlice) {
        super(pTab.advance());
        this.table = table;
        tab = pTab;
        this.icon = pSlice;
    }

    protected void addValue(ExceptionEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Integer division drops remainders; e.g. with a unit weight of 10, a count of 25 shows as
        // 2.
        long m = tab.getUnitWeight();
        setValue(
            entry.getValue(tab, table.isExcludingFiltered()) / m);
        if (!icon) {
            setTotal(tab.getLimit() / m);
        }
    }

    @Override
    protected void update(Object obj) {
        if (obj == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        addValue((ExceptionEntry) obj);
    }
}
