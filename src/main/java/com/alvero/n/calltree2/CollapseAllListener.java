/*
 * Action listener behind the panel's "Collapse all" link; each action event calls collapseAll on
 * the panel's tree table.
 */
package com.alvero.n.calltree2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollapseAllListener implements ActionListener {
  final CallTreePanel panel;

  CollapseAllListener(CallTreePanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.panel.treeTable.collapseAll();
  }
}
