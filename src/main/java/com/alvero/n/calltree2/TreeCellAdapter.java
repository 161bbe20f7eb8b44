/*
 * Data renderer for one event column that hands each cell to an AbstractDelegatingHandler.
 * configure passes the render state and its value to accept, and checkArguments passes the tree
 * table and value to acceptValue. The column decides the text alignment.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.HorizontalAlignment;
import com.alvero.treetable.TreeTable;

class TreeCellAdapter extends AbstractDataRenderer {

  final ColumnSource owner;

  final AbstractDelegatingHandler delegate;

  final EventColumn column;

  public TreeCellAdapter(
    final ColumnSource owner,
    final AbstractDelegatingHandler delegate,
    final EventColumn column
  ) {
    this.owner = owner;
    this.delegate = delegate;
    this.column = column;
  }

  @Override
  protected void configure(final CellRenderState state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    delegate.accept(state, state.value);
  }

  @Override
  protected void checkArguments(final TreeTable treeTable, final Object value) {
    if (treeTable == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    delegate.acceptValue(treeTable, value);
  }

  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    // The owner table's start time and thread columns are matched by identity. They, detail
    // columns and summable columns are left-aligned, and every other column is right-aligned.
    if (column == owner.table.startTimeColumn || column == owner.table.threadColumn || column.isDetail() || column.isSummable()) {
      final HorizontalAlignment result = HorizontalAlignment.LEFT;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }

      return result;
    }

    final HorizontalAlignment result = HorizontalAlignment.RIGHT;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }
}
