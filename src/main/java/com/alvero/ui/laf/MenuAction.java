/*
 * Action that opens a menu's popup through the default MenuSelectionManager. For a menu sitting
 * directly on a JMenuBar it selects the path bar, menu, popup, and adds the popup's first child
 * when one exists. For a nested menu it acts only when that menu ends the current selection, and
 * then hands the path to MenuUi.selectPath.
 */
package com.alvero.ui.laf;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

final class MenuAction extends AbstractAction {
  final JMenu menu;
  boolean topLevel = false;

  MenuAction(JMenu menu, boolean topLevel) {
    this.menu = menu;
    this.topLevel = topLevel;
  }

  public void actionPerformed(ActionEvent e) {
    // With the guard off, the action does nothing while a popup other than this menu's parent is
    // the one MenuUi reports as current.
    if (!MenuUi.popupGuard) {
      JPopupMenu popupMenu = MenuUi.currentPopup();
      if (popupMenu != null && popupMenu != menu.getParent())
        return;
    }

    MenuSelectionManager manager = MenuSelectionManager.defaultManager();

    if (this.topLevel) {
      Container parent = menu.getParent();
      if (parent instanceof JMenuBar) {
        MenuElement[] subItems = menu.getPopupMenu().getSubElements();

        MenuElement[] newPath;
        if (subItems.length > 0) {
          newPath = new MenuElement[4];
          newPath[0] = (MenuElement) parent;
          newPath[1] = menu;
          newPath[2] = menu.getPopupMenu();
          newPath[3] = subItems[0];
        } else {
          newPath = new MenuElement[3];
          newPath[0] = (MenuElement) parent;
          newPath[1] = menu;
          newPath[2] = menu.getPopupMenu();
        }
        manager.setSelectedPath(newPath);
      }
    } else {
      MenuElement[] selectedPath = manager.getSelectedPath();
      if (selectedPath.length > 0 &&
          selectedPath[selectedPath.length - 1] == menu)
        MenuUi.selectPath(selectedPath, menu.getPopupMenu());
    }
  }

  /**
   * The enabled state follows the menu's button model, not the action's own flag.
   */
  public boolean isEnabled() {
    return menu.getModel().isEnabled();
  }
}
