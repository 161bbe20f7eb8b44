/*
 * Action whose event source must be a JMenuItem, or the cast throws ClassCastException.
 */
package com.alvero.ui.laf;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

final class MenuItemClicker extends AbstractAction {
  public void actionPerformed(ActionEvent e) {
    JMenuItem item = (JMenuItem) e.getSource();

    // Close the menu, then perform the item's click
    MenuSelectionManager.defaultManager().clearSelectedPath();
    item.doClick();
  }
}
