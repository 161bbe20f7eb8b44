/*
 * Repaints the owning UI's table each time the table gains or loses focus. ThemedTableUI registers
 * it as a focus listener.
 */
package com.alvero.ui.laf;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class TableFocusRepainter extends FocusAdapter {
  final ThemedTableUI tableUi;

  TableFocusRepainter(ThemedTableUI tableUi) {
    this.tableUi = tableUi;
  }

  @Override
  public void focusGained(FocusEvent e) {
    tableUi.getTable().repaint();
  }

  @Override
  public void focusLost(FocusEvent e) {
    tableUi.getTable().repaint();
  }
}
