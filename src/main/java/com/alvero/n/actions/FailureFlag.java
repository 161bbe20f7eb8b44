/*
 * get returns the first element of the default MenuSelectionManager's selected path, or null when
 * no menu is selected. clear empties that path, which closes every open menu.
 */
package com.alvero.n.actions;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * The menu opened from inside a toolbar popup, if any. While one is open, leaving the toolbar
 * button does not hide the popup; entering another button closes it.
 */
final class FailureFlag {
  private FailureFlag() {
  }

  static MenuElement get() {
    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
    return path.length > 0 ? path[0] : null;
  }

  static void clear() {
    MenuSelectionManager.defaultManager().clearSelectedPath();
  }
}
