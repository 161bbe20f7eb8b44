/*
 * Outlines a button with a rounded rectangle in the armed color that the button's UI reports.
 * Insets come from the button's margin, so text spacing follows the model. The component must be
 * an AbstractButton whose UI is a ButtonUI2, or the casts throw ClassCastException.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class RoundedButtonBorder implements Border, UIResource {
  @Override public void paintBorder(Component c, Graphics gr, int x, int y, int width, int height) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (gr == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    AbstractButton b = (AbstractButton)c;
    // The wrapper is restored in finally, so a failing cast or draw still puts the graphics state
    // back.
    RestoringGraphics2D g = new RestoringGraphics2D(gr);
    try {
      g.getAntialiasHint();
      ButtonUI2 ui = (ButtonUI2) b.getUI();
      g.setColor(ui.getArmedColor());
      // Width and height are reduced by one because drawRoundRect covers one extra pixel, so the
      // stroke stays inside the bounds. For example, a width of 80 puts the right edge at x+79.
      g.drawRoundRect(x, y, width - 1, height - 1, LafTheme.BUTTON.arc, LafTheme.BUTTON.arc);
    }
    finally {
      g.restore();
    }

  }

  @Override
  public Insets getBorderInsets(Component c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    AbstractButton b = (AbstractButton)c;
    Insets modelInsets = b.getMargin();

    // Each side is the margin's value, or 0 when the button has no margin.
    return new Insets(modelInsets != null ? modelInsets.top : 0,
                      modelInsets != null ? modelInsets.left : 0,
                      modelInsets != null ? modelInsets.bottom : 0,
                      modelInsets != null ? modelInsets.right : 0);
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }
}
