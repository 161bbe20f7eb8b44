/*
 * On construction, wires four listeners into an overlay's host table and component: a refresher, a
 * column-model listener, a container listener and a component listener. Each one receives this
 * installer and the overlay.
 */
package com.alvero.treetable;

import javax.swing.table.TableColumnModel;

final class TableTreeInstaller {
  final AbstractOverlay table;

  public TableTreeInstaller(AbstractOverlay table) {
    this.table = table;
    new ComponentRefresher(this, table.host, table);
    TableColumnModel columnModel = table.host.getColumnModel();
    columnModel.addColumnModelListener(new ColumnModelListener(this, table, columnModel));
    table.component.addContainerListener(new ContainerChangeListener(this, table));
    table.component.addComponentListener(new VisibilityListener(this, table));
  }
}
