/*
 * Basic table UI that installs TableMouseHandler as its mouse handler and TableFocusRepainter as a
 * focus listener. Both reach the table through getTable().
 */
package com.alvero.ui.laf;

import javax.swing.JTable;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public final class ThemedTableUI extends BasicTableUI {
  private final TableFocusRepainter focusHandler;

  public static ComponentUI createUI(JComponent c) {
    return new ThemedTableUI();
  }

  public ThemedTableUI() {
    // One handler instance is created per UI, so uninstallListeners removes exactly the listener
    // that installListeners added.
    focusHandler = new TableFocusRepainter(this);
  }

  @Override
  protected void installListeners() {
    super.installListeners();
    table.addFocusListener(focusHandler);
  }

  @Override
  protected void uninstallListeners() {
    super.uninstallListeners();
    table.removeFocusListener(focusHandler);
  }

  @Override
  protected MouseInputListener createMouseInputListener() {
    return new TableMouseHandler(this);
  }

  /**
   * The table, for the handlers that were inner classes of this UI.
   */
  JTable getTable() {
    return table;
  }
}
