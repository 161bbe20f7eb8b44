/*
 * Drives the owning text field UI's focus animator toward the focused state on focus gain, and
 * back on a permanent focus loss.
 */
package com.alvero.ui.laf;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class TextFieldFocusListener implements FocusListener {
  final ThemedTextFieldUI owner;

  public TextFieldFocusListener(ThemedTextFieldUI owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    owner.focusTracker.animateTo(true);
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A temporary loss, such as focus moving to another window, keeps the focused appearance.
    if (e.isTemporary()) return;
    owner.focusTracker.animateTo(false);
  }
}
