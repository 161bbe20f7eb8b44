/*
 * Viewport whose background follows the opaque background of its view unless the look and feel is
 * in system-colors mode. It counts as visible only while it has a visible view.
 */
package com.alvero.ui.scroll;

import com.alvero.ui.SwingUtil;
import com.alvero.ui.laf.LookAndFeel2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JViewport;

public final class BackgroundViewport extends JViewport {
  @Override
  public Color getBackground() {
    if (!resolvingBackground && LookAndFeel2.getMode() != LookAndFeel2.SYSTEM_COLORS) {
      // The flag makes a nested call during resolution fall back to the plain background instead
      // of recursing.
      resolvingBackground = true;
      try {
        Component view = getView();
        return view != null ? SwingUtil.getOpaqueBackground(view) : super.getBackground();
      }
      finally {
        resolvingBackground = false;
      }
    }
    else {
      return super.getBackground();
    }
  }

  private boolean resolvingBackground;

  @Override
  public boolean isVisible() {
    boolean superVisible = super.isVisible();
    Component view = getView();
    boolean viewVisible = view != null && view.isVisible();
    return superVisible && viewVisible;
  }
}
