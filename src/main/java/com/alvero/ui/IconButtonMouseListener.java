/*
 * Mouse handling for an IconButton: a left click fires the button's listeners, and entering or
 * leaving sets its hovered flag and repaints so the matching icon shows.
 */
package com.alvero.ui;

import java.awt.event.MouseEvent;

final class IconButtonMouseListener extends ClickDispatcher {
  private IconButtonMouseListener(IconButton owner) {
    this.owner = owner;
  }

  /**
   * The tag argument is ignored.
   */
  public IconButtonMouseListener(IconButton owner, AccessTag tag) {
    this(owner);
  }

  public void onLeftClick(final MouseEvent e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    owner.fireAction();
  }

  public void mouseEntered(final MouseEvent e) {
    owner.hovered = true;
    owner.repaint();
  }

  public void mouseExited(final MouseEvent e) {
    owner.hovered = false;
    owner.repaint();
  }

  final IconButton owner;
}
