/*
 * Base of the two call-tree table rows. Each row gives a value per column through rowIdFor, and
 * describe formats that value through CallTreePanel.formatValue against the view's table.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import org.jetbrains.annotations.NotNull;

abstract class Row implements CallTreeNode2 {
    public static final Row[] EMPTY = new Row[0];

    private Row() {
    }

    public abstract boolean containsRow(int row);

    public abstract long rowIdFor(EventColumn column, CallTreePanel view);

    @NotNull
    public final String describe(EventColumn column, CallTreePanel view) {
        return CallTreePanel.formatValue(this.rowIdFor(column, view), column, view.node);
    }

    @NotNull
    public abstract Object getKey();

    /**
     * The marker argument is ignored; this constructor only delegates to the private no-argument
     * one.
     */
    public Row(ExpandAllListener marker) {
        this();
    }
}
