package com.alvero.legend;

import com.alvero.util.Assertions;

import java.util.Comparator;

/**
 * Sorts exception rows by their count in one measure column. It reads the panel's hiding choice on
 * every comparison, so the sort order matches the values the bars display.
 */
final class ValueComparator
    implements Comparator
{
    private final ThrowCountMeasure column;
    final ExceptionTableBase table;

    public ValueComparator(ExceptionTableBase table, ThrowCountMeasure tab) {
        this.table = table;
        this.column = tab;
    }

    public int compareEntries(ExceptionEntry c1, ExceptionEntry c2) {
        return Assertions.compareLongs(
            c1.getValue(column, table.isExcludingFiltered()),
            c2.getValue(column, table.isExcludingFiltered()));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((ExceptionEntry) o1, (ExceptionEntry) o2);
    }
}
