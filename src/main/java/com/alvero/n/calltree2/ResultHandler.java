package com.alvero.n.calltree2;

import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.TreeTable;

/** Handles values of tree table cells. */
public interface ResultHandler<T> {

  /** Accepts given state and value. */
  default void accept(final CellRenderState<? extends T> state, final T value) {
    // The default only validates its arguments and does nothing else.
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null) throw new IllegalArgumentException("Parameter 2 must not be null");

  }

  /** Accepts given tree table and value, which was associated with it. */
  default void acceptValue(final TreeTable<? extends T> treeTable, final T value) {
    // The default only checks for nulls; implementations may override it to react to the table.
    if (treeTable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null) throw new IllegalArgumentException("Parameter 2 must not be null");

  }

  /** Sets the cell renderer the values are passed to. */
  default void setSource(final CellRenderer2<? extends T> source) {

  }
}
