/*
 * Clicks a menu item through its owner when its mnemonic is typed and consumes the event.
 */
package com.alvero.ui.laf;

import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

final class MnemonicTypedListener implements MenuKeyListener {
  final ScaledMenuItemUI owner;

  MnemonicTypedListener(ScaledMenuItemUI owner) {
    this.owner = owner;
  }

  /**
   * Lowercasing lets a typed 'a' match a mnemonic stored as 'A'.
   */
  private char normalizeKey(char key) {
    return Character.toLowerCase(key);
  }

  public void menuKeyPressed(MenuKeyEvent event) {
  }

  public void menuKeyTyped(MenuKeyEvent event) {
    int mnemonic = owner.menuItem.getMnemonic();

    // Mnemonics are handled only for items directly in a root menu
    if (mnemonic == 0 || event.getPath().length != 2) return;

    if (normalizeKey((char) mnemonic) == normalizeKey(event.getKeyChar())) {
      MenuSelectionManager manager = event.getMenuSelectionManager();

      // Passes the event's own manager rather than the default one.
      owner.clickAndClearPath(manager);

      event.consume();
    }
  }

  public void menuKeyReleased(MenuKeyEvent event) {
  }
}
