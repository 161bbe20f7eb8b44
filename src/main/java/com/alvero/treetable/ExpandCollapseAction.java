/*
 * Toggles the single selected node between expanded and collapsed. It does nothing while
 * canStartDrag() reports true or when no single node is selected.
 */
package com.alvero.treetable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExpandCollapseAction extends AbstractAction {
  final TreeTable table;

  public ExpandCollapseAction (TreeTable table) {
    super();
    this.table = table;
  }

  public void actionPerformed (ActionEvent e) {
    if (e == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    if (table.canStartDrag())
      return;
    Object node = table.getSingleSelected();
    if (node == null)
      return;
    if (table.isValueExpanded(node))
      table.collapseValue (node);
    else
      table.expandValue(node);
  }
}
