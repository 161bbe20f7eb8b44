/*
 * Action listener behind the panel's "Expand all" link; each action event calls expandTwoLevels on
 * the panel's tree table.
 */
package com.alvero.n.calltree2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpandAllListener implements ActionListener {
  final CallTreePanel panel;

  ExpandAllListener(CallTreePanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.panel.treeTable.expandTwoLevels();
  }
}
