/*
 * Holds two name sets, the columns chosen for display and the columns chosen for grouping, and
 * derives the names present in both. The derived list is cached on first request and dropped only
 * by clear(), which copyFrom also calls, so both sets must be filled before the intersection is
 * first read.
 */
package com.alvero.n.calltree2;

import java.util.ArrayList;
import java.util.HashSet;

final class ColumnSelection {
    private final HashSet<String> shownColumns = new HashSet<String>();
    private final HashSet<String> groupedColumns = new HashSet<String>();
    /**
     * Null means not yet computed; the list order follows HashSet iteration and is not defined.
     */
    private ArrayList<String> intersection;

    public ColumnSelection() {
    }

    public void copyFrom(ColumnSelection selection) {
        clear();
        shownColumns.addAll(selection.shownColumns);
        groupedColumns.addAll(selection.groupedColumns);
    }

    public void clear() {
        shownColumns.clear();
        groupedColumns.clear();
        intersection = null;
    }

    public boolean isShown(String columnName) {
        if (columnName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return shownColumns.contains(columnName);
    }

    public void addShown(String columnName) {
        if (columnName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        shownColumns.add(columnName);
    }

    public boolean isGrouped(String columnName) {
        if (columnName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return groupedColumns.contains(columnName);
    }

    public void addGrouped(String columnName) {
        if (columnName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        groupedColumns.add(columnName);
    }

    /**
     * Triggers the lazy computation; for example grouped {a, b} and shown {b, c} give [b], so this
     * returns true.
     */
    public boolean hasIntersection() {
        return !getIntersection().isEmpty();
    }

    // Grouped columns that are also shown; computed lazily and reset by clear()
    public ArrayList<String> getIntersection() {
        if (intersection == null) {
            intersection = new ArrayList<String>();
            for (String groupedColumn : groupedColumns) {
                if (shownColumns.contains(groupedColumn)) {
                    intersection.add(groupedColumn);
                }
            }
        }
        return intersection;
    }
}
