/*
 * Keeps a menu item's derived state current. Mnemonic and accelerator related changes make the
 * owner refresh its accelerator, and text, font or foreground changes rebuild the item's HTML
 * renderer.
 */
package com.alvero.ui.laf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicHTML;

final class MenuItemPropertyListener implements PropertyChangeListener {
  final ScaledMenuItemUI owner;

  MenuItemPropertyListener(ScaledMenuItemUI owner) {
    this.owner = owner;
  }

  public void propertyChange(PropertyChangeEvent e) {
    String name = e.getPropertyName();
    if (name.equals("labelFor") ||
        name.equals("displayedMnemonic") ||
        name.equals("accelerator")) {
      owner.updateAccelerator();
    } else if (name.equals("text")
        || "font".equals(name)
        || "foreground".equals(name)) {
      // The source must be a JMenuItem, or the cast fails.
      JMenuItem source = (JMenuItem) e.getSource();

      BasicHTML.updateRenderer(source, source.getText());
    }
  }
}
