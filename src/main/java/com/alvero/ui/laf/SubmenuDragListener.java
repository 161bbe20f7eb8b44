/*
 * Drag listener for a MenuUi's menu. It opens the popup while the pointer is dragged over the menu
 * and clears the selection when the drag ends outside every menu element. Inside the menu the
 * popup opens at once for top-level menus, a zero delay or a MOUSE_DRAGGED event; otherwise the
 * path is set and the owner's openSubmenu is called.
 */
package com.alvero.ui.laf;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;

final class SubmenuDragListener implements MenuDragMouseListener {
  final MenuUi owner;

  SubmenuDragListener(MenuUi owner) {
    this.owner = owner;
  }

  public void menuDragMouseDragged(MenuDragMouseEvent e) {
    if (!owner.component.isEnabled()) return;

    MenuSelectionManager manager = e.getMenuSelectionManager();
    MenuElement[] elements = e.getPath();

    Point pointInside = e.getPoint();
    if (pointInside.x >= 0
        && pointInside.x < owner.component.getWidth()
        && pointInside.y >= 0
        && pointInside.y < owner.component.getHeight()) {
      JMenu menu = (JMenu) owner.component;

      MenuElement[] selectedPath = manager.getSelectedPath();

      // Skipped when the popup already ends the selection, so repeated drag events don't reset it.
      if (selectedPath.length <= 0
          || selectedPath[selectedPath.length - 1] != menu.getPopupMenu()) {
        if (menu.isTopLevelMenu() || menu.getDelay() == 0
            || e.getID() == MouseEvent.MOUSE_DRAGGED) {
          MenuUi.selectPath(elements, menu.getPopupMenu());
        } else {
          manager.setSelectedPath(elements);
          owner.openSubmenu(menu);
        }
      }
    } else {
      if (e.getID() == MouseEvent.MOUSE_RELEASED && manager.componentForPoint(e.getComponent(), e.getPoint()) == null)
        manager.clearSelectedPath();
    }
  }

  public void menuDragMouseEntered(MenuDragMouseEvent e) {
  }

  public void menuDragMouseExited(MenuDragMouseEvent e) {
  }

  public void menuDragMouseReleased(MenuDragMouseEvent e) {
  }
}
