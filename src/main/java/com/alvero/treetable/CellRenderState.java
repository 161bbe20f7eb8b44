/*
 * Mutable per-cell data that CellRenderer fills for each cell and passes to the model when it
 * creates that cell's component; one instance is reused across all cells.
 */
package com.alvero.treetable;

import java.util.regex.Matcher;

public final class CellRenderState<T> {
    public final TreeTable<T> table;
    public T value;
    public boolean selected;
    public int row;
    public boolean focused;
    public Object payload;
    public boolean expanded;
    public int level;
    public Refreshable command;

    public Matcher matcher;
    public boolean valid;

    public boolean dirty;

    public int firstColumn;
    public int lastColumn;


    public CellRenderState(TreeTable<T> table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        level = -1;
        this.table = table;
        // reset sets row and level to -1 and clears value, flags, payload, command and matcher. It
        // leaves dirty, firstColumn and lastColumn untouched, so those values carry over between
        // cells.
        reset();
    }

    /**
     * Sets only the value, selection, row index and matcher; level and the other fields keep
     * whatever reset or the caller put there.
     */
    public void setCell(T row, boolean isSelected, int index, Matcher matcher) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        value = row;
        selected = isSelected;
        this.row = index;
        this.matcher = matcher;
    }

    public final void reset() {
        value = null;
        selected = false;
        row = -1;
        matcher = null;
        focused = false;
        payload = null;
        expanded = false;
        command = null;
        valid = false;
        level = -1;
    }

}
