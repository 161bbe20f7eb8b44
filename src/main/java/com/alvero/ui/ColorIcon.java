/*
 * An Icon that paints a solid rectangle of one color at a size fixed in its constructor; for
 * example, a 10 by 10 swatch is filled starting at the x and y passed to paintIcon.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class ColorIcon implements Icon {

  private final int width;
  private final int height;
  private final Color color;

  public ColorIcon(Color color, int width, int height) {
    if (color == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (width < 0) Asserts.fail();
    if (height < 0) Asserts.fail();
    this.color = color;
    this.width = width;
    this.height = height;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(color);
    // Fills exactly the reported icon bounds, so layouts that size by getIconWidth and
    // getIconHeight see no gap.
    g.fillRect(x, y, getIconWidth(), getIconHeight());
  }

  @Override
  public int getIconWidth() {
    return width;
  }

  @Override
  public int getIconHeight() {
    return height;
  }
}
