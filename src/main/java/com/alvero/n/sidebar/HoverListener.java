/*
 * Mouse listener that drives a CollapseButton's animator toward true on enter and toward false on
 * exit, and shows a hand cursor while the pointer is over the button.
 */
package com.alvero.n.sidebar;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {
  final CollapseButton button;

  HoverListener(final CollapseButton button) {
    this.button = button;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    button.animator.animateTo(true);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    button.animator.animateTo(false);
    // A null cursor makes the button use its parent's cursor again.
    button.setCursor(null);
  }
}
