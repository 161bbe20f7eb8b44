/*
 * Paints a filled circle of one color in a square of size × size pixels, 9 by default.
 */
package com.alvero.ui;

import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class DotIcon implements Icon {
  private final int size;
  private final Color color;

  public DotIcon(@NotNull Color color) {
    this(color, 9);
  }

  public DotIcon(@NotNull Color color, int size) {
    // A negative size fails the assertion.
    if (size < 0) {
      Asserts.fail();
    }
    this.color = color;
    this.size = size;
  }

  /**
   * Subclasses can override this to pick a different color at paint time.
   */
  @NotNull
  protected Color fillColor() {
    return color;
  }

  @Override
  public void paintIcon(Component child, Graphics gr, int x, int y) {
    // Restored in finally, so the color change does not carry over to the caller's Graphics.
    RestoringGraphics2D rgr = new RestoringGraphics2D(gr);
    try {
      rgr.getAntialiasHint();
      rgr.setColor(fillColor());
      rgr.fillOval(x, y, getIconWidth(), getIconHeight());
    } finally {
      rgr.restore();
    }
  }

  @Override
  public int getIconWidth() {
    return size;
  }

  @Override
  public int getIconHeight() {
    return size;
  }
}
