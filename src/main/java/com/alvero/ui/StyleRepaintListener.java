/*
 * Animator for one Hyperlink whose repaint callback repaints that link, so each animation step
 * redraws its colors.
 */
package com.alvero.ui;

import com.alvero.ui.laf.Animator;

import javax.swing.JComponent;

class StyleRepaintListener extends Animator {

  final Hyperlink hyperlink;

  StyleRepaintListener(Hyperlink hyperlink, JComponent component) {
    super(component);
    this.hyperlink = hyperlink;
  }

  public void repaint() {
    this.hyperlink.repaint();
  }
}
