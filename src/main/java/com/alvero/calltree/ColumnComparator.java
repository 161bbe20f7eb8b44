/*
 * Orders call tree rows by one metric value, read as RowData.values[index].
 */
package com.alvero.calltree;

import java.util.Comparator;

/**
 * Orders call tree rows by their value in one measure column, smallest first. Text-only rows
 * (placeholders) have no values and compare as equal to any row.
 */
final class ColumnComparator implements Comparator {
    private final int index;

    ColumnComparator(int index) {
        this.index = index;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof RowData) || !(o2 instanceof RowData)) {
            return 0;
        }
        // Long.compare is used instead of subtraction, so values far apart cannot overflow into
        // the wrong sign.
        return Long.compare(((RowData) o1).values[index], ((RowData) o2).values[index]);
    }
}
