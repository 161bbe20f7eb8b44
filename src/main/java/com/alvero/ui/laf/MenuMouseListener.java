/*
 * Mouse listener for a JMenu held by a MenuUi, steering the default MenuSelectionManager. Pressing
 * a menu-bar menu toggles it: a selected one clears the whole selection, and an unselected one
 * becomes the path bar, menu. If the selection then does not already end in this menu's popup, the
 * popup opens at once for top-level menus or a zero delay, and through the owner's openSubmenu
 * otherwise. Entering a submenu selects it the same way. Release and drag events go to the
 * manager.
 */
package com.alvero.ui.laf;

import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MouseInputListener;

public final class MenuMouseListener implements MouseInputListener {
 final MenuUi owner;

  protected MenuMouseListener(MenuUi owner) {
    this.owner = owner;
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mousePressed(MouseEvent event) {
    JMenu menu = (JMenu) owner.component;
    if (!menu.isEnabled()) return;

    MenuSelectionManager manager = MenuSelectionManager.defaultManager();

    if (menu.isTopLevelMenu()) {
      if (menu.isSelected()) {
        manager.clearSelectedPath();
      } else {
        Container parent = menu.getParent();
        if (parent instanceof JMenuBar) {
          MenuElement[] path = new MenuElement[2];
          path[0] = (MenuElement) parent;
          path[1] = menu;
          manager.setSelectedPath(path);
        }
      }
    }

    MenuElement[] selectedPath = manager.getSelectedPath();
    // After a press that cleared the selection the path is empty, so nothing is reopened.
    if (selectedPath.length > 0 &&
        selectedPath[selectedPath.length-1] != menu.getPopupMenu()) {
      if (menu.isTopLevelMenu() ||
          menu.getDelay() == 0) {
        MenuUi.selectPath(selectedPath, menu.getPopupMenu());
      } else {
        owner.openSubmenu(menu);
      }
    }
  }

  public void mouseReleased(MouseEvent event) {
    if (!((JMenu) owner.component).isEnabled()) return;

    MenuSelectionManager manager = MenuSelectionManager.defaultManager();
    manager.processMouseEvent(event);
    if (!event.isConsumed()) {
      manager.clearSelectedPath();
    }
  }

  public void mouseEntered(MouseEvent e) {
    JMenu menu = (JMenu) this.owner.component;
    if (!menu.isEnabled()) return;

    MenuSelectionManager manager = MenuSelectionManager.defaultManager();
    MenuElement[] selectedPath = manager.getSelectedPath();
    if (!menu.isTopLevelMenu()) {
      if (selectedPath.length <= 0
          || selectedPath[selectedPath.length - 1] != menu.getPopupMenu()) {
        if (menu.getDelay() == 0) {
          MenuUi.selectPath(owner.getPath(), menu.getPopupMenu());
        } else {
          manager.setSelectedPath(owner.getPath());
          owner.openSubmenu(menu);
        }
      }
    } else {
      // Switches menus only when the bar is already active, meaning the path starts at this menu's
      // parent; hovering over an idle bar changes nothing.
      if (selectedPath.length > 0 && selectedPath[0] == menu.getParent()) {
        MenuElement[] path = new MenuElement[3];
        path[0] = (MenuElement) menu.getParent();
        path[1] = menu;
        path[2] = menu.getPopupMenu();
        manager.setSelectedPath(path);
      }
    }
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if (!((JMenu) owner.component).isEnabled()) return;

    MenuSelectionManager.defaultManager().processMouseEvent(e);
  }

  public void mouseMoved(MouseEvent e) {
  }
}
