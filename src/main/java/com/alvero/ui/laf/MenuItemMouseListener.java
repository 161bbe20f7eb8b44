/*
 * Mouse listener for a menu item that drives the default MenuSelectionManager. Hovering with no
 * button held makes the item the end of the selection, and leaving trims it off again. With a
 * button held, enter, exit and drag events go to the manager instead. A release inside the item
 * clicks it through the owner, while a release outside is passed to the manager.
 */
package com.alvero.ui.laf;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MouseInputListener;

public final class MenuItemMouseListener implements MouseInputListener {
  final ScaledMenuItemUI owner;

  protected MenuItemMouseListener(ScaledMenuItemUI menuItemUI) {
    owner = menuItemUI;
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mousePressed(MouseEvent e) {
    // needs to be empty
  }

  public void mouseReleased(MouseEvent e) {
    // Disabled items ignore releases, so they are never clicked from here.
    if (!owner.menuItem.isEnabled()) return;

    MenuSelectionManager manager = MenuSelectionManager.defaultManager();
    Point pointInside = e.getPoint();

    if (pointInside.x >= 0 && pointInside.x < owner.menuItem.getWidth()
        && pointInside.y >= 0
        && pointInside.y < owner.menuItem.getHeight()) {
      owner.clickAndClearPath(manager);
    } else {
      manager.processMouseEvent(e);
    }
  }


  public void mouseEntered(MouseEvent e) {
    MenuSelectionManager manager = MenuSelectionManager.defaultManager();

    int modifiers = e.getModifiers();

    // If any of the three mouse buttons is held, a drag is in progress and the manager routes the
    // event itself.
    if ((modifiers & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK
        | InputEvent.BUTTON3_MASK)) != 0) {
      MenuSelectionManager.defaultManager().processMouseEvent(e);
    } else {
      manager.setSelectedPath(owner.getPath());
    }
  }

  public void mouseExited(MouseEvent e) {
    MenuSelectionManager manager = MenuSelectionManager.defaultManager();

    int modifiers = e.getModifiers();

    if ((modifiers & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK
        | InputEvent.BUTTON3_MASK)) != 0) {
      MenuSelectionManager.defaultManager().processMouseEvent(e);
    } else {
      // drop the last element of the selected path
      MenuElement[] path = manager.getSelectedPath();

      // A one-element path is left alone, so the root is never removed; [bar, menu, popup, item]
      // becomes [bar, menu, popup].
      if (path.length > 1) {
        MenuElement[] copy = new MenuElement[path.length - 1];
        int L = (path.length - 1);
        for(int i=0; i < L; i++) copy[i] = path[i];
        manager.setSelectedPath(copy);
      }
    }
  }

  public void mouseDragged(MouseEvent e) {
    MenuSelectionManager.defaultManager().processMouseEvent(e);
  }

  public void mouseMoved(MouseEvent e) {
  }
}
