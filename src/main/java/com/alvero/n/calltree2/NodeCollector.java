/*
 * Gives columns consecutive slot numbers in the panel's shared columnSet, in the order they are
 * added. Null columns, already-numbered columns and columns the configuration hides are skipped.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventColumn;

final class NodeCollector {

  final CallTreePanel panel;

  NodeCollector(CallTreePanel panel) {
    this.panel = panel;
  }

  public void addColumn(EventColumn column) {
    if (column == null) {
      return;
    }
    if (this.panel.columnSet.containsKey(column)) {
      return;
    }
    if (!this.panel.columnConfig.isShown(column.name)) {
      return;
    }
    this.panel.columnSet.put(column, this.panel.columnSet.size());
  }
}
