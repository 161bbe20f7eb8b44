/*
 * Turns tree-table selection changes into panel updates. Each selected Row is converted to its
 * key, and a null row or a null key throws. Each value change then calls propagateSelection, so
 * the detail tabs follow the master's selection.
 */
package com.alvero.n.calltree2;

import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;

class SelectionSyncAdapter extends SelectionSummary {

  final CallTreePanel panel;

  public SelectionSyncAdapter(CallTreePanel panel, TreeTable<Row> table) {
    super(table);
    this.panel = panel;
  }

  protected Object extractValue(Row selected) {
    if (selected == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object key = selected.getKey();
    if (key == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }

  protected void refreshView(Row selected) {
    this.panel.propagateSelection();
  }

  @Override
  protected Object convert(Object x) {
    if (x == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object object = this.extractValue((Row)x);
    if (object == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return object;
  }

  @Override
  protected void onValueChanged(Object value) {
    // refreshView ignores its argument, because propagateSelection reads the current single
    // selection from the table itself.
    this.refreshView((Row)value);
  }
}
