/*
 * Drag listener for a menu item. The selection follows the dragged pointer, and a release either
 * clicks the item through its owner or closes the whole menu.
 */
package com.alvero.ui.laf;

import java.awt.Point;

import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;

final class MenuDragReleaseListener implements MenuDragMouseListener {
  final ScaledMenuItemUI owner;

  MenuDragReleaseListener(ScaledMenuItemUI owner) {
    this.owner = owner;
  }

  public void menuDragMouseEntered(MenuDragMouseEvent event) {
  }

  public void menuDragMouseDragged(MenuDragMouseEvent event) {
    MenuSelectionManager manager = event.getMenuSelectionManager();
    manager.setSelectedPath(event.getPath());
  }

  public void menuDragMouseExited(MenuDragMouseEvent event) {
  }

  public void menuDragMouseReleased(MenuDragMouseEvent event) {
    MenuSelectionManager manager = event.getMenuSelectionManager();
    Point pointInside = event.getPoint();

    // The point is in the item's own coordinates, so a 100×20 item accepts (99,19) but not
    // (100,5).
    if (pointInside.x >= 0 && pointInside.x < owner.menuItem.getWidth()
        && pointInside.y >= 0
        && pointInside.y < owner.menuItem.getHeight()) {
      owner.clickAndClearPath(manager);
    } else {
      manager.clearSelectedPath();
    }
  }
}
