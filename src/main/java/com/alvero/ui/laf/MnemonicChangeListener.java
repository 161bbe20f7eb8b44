/*
 * Forwards changes of a menu's mnemonic property to its MenuUi owner for a refresh; other
 * properties are ignored.
 */
package com.alvero.ui.laf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MnemonicChangeListener implements PropertyChangeListener {
  final MenuUi owner;

  MnemonicChangeListener(MenuUi owner) {
    this.owner = owner;
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("mnemonic")) {
      owner.updateMnemonic();
    }
  }
}
