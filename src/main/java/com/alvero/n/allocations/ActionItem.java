/*
 * Holds a named entry: a non-null name, an optional Runnable to run and a mutable index.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.Columns;

public class ActionItem implements Columns {
    public final String name;
    public Runnable action;
    public int index;

    public ActionItem(String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.name = name;
    }
}
