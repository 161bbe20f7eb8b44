/*
 * An Animator whose repaint call repaints the owning UI's text field.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;

class TextFieldRepainter extends Animator {
  final ThemedTextFieldUI owner;

  TextFieldRepainter(ThemedTextFieldUI owner, JComponent component) {
    super(component);
    this.owner = owner;
  }

  @Override
  public void repaint() {
    owner.textField.repaint();
  }
}
