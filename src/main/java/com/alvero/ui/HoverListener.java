package com.alvero.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

  final Hyperlink hyperlink;

  HoverListener(Hyperlink hyperlink) {
    this.hyperlink = hyperlink;
  }

  /**
   * The hovered flag decides the underline; animateTo moves the color transitions toward hover or
   * normal.
   */
  public void mouseEntered(MouseEvent event) {
    this.hyperlink.hovered = true;
    this.hyperlink.styleState.animateTo(true);
  }

  public void mouseExited(MouseEvent event) {
    this.hyperlink.hovered = false;
    this.hyperlink.styleState.animateTo(false);
  }
}
