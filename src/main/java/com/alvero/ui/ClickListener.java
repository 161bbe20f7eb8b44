/*
 * Turns a left click, as routed by ClickDispatcher, into a hyperlinkClicked event on its
 * hyperlink; a null event is rejected.
 */
package com.alvero.ui;

import java.awt.event.MouseEvent;

class ClickListener extends ClickDispatcher {

  final Hyperlink hyperlink;

  public ClickListener(Hyperlink hyperlink) {
    this.hyperlink = hyperlink;
  }

  public void onLeftClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.hyperlink.fireHyperlinkClicked();
    }
  }
}
