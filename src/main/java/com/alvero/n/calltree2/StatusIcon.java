/*
 * Paints a 10 by 10 antialiased filled circle in one color, or split into two halves when a second
 * color is present. The top half uses the end color and the bottom half the start color. The start
 * color is required, while the end color is optional.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.Icon;

public final class StatusIcon implements Icon {
  /**
   * The size is also written out as literal 10s and 5s below, so changing SIZE alone would not
   * change the drawing.
   */
  private static final int SIZE = 10;
  private final ColorPair colors;

  public StatusIcon(ColorPair colors) {
    if (colors == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (colors.start == null) {
      Asserts.fail();
    }
    this.colors = colors;
  }

  @Override
  public void paintIcon(Component component, Graphics _graphics, int x, int y) {
    // The wrapper's restore in the finally block puts back the state changed here, such as
    // antialiasing and color.
    RestoringGraphics2D graphics = new RestoringGraphics2D(_graphics);
    try {
      graphics.enableAntialiasing();
      if (colors.end != null) {
        // Upper half in the end color, lower half in the start color.
        Shape clip = graphics.getClip();
        try {
          graphics.setColor(colors.end);
          // Drawing at x=0, y=0 clips to rows 0 to 4 for the end color, and the second clip covers
          // rows 5 to 9 for the start color.
          graphics.clipRect(x, y, 10, 5);
          graphics.fillOval(x, y, this.getIconWidth(), this.getIconHeight());
          graphics.setColor(colors.start);
          graphics.setClip(clip);
          graphics.clipRect(x, y + 5, 10, 5);
          graphics.fillOval(x, y, this.getIconWidth(), this.getIconHeight());
        } finally {
          // Restores the caller's clip even if painting throws.
          graphics.setClip(clip);
        }
      } else {
        graphics.setColor(colors.start);
        graphics.fillOval(x, y, this.getIconWidth(), this.getIconHeight());
      }

    } finally {
      graphics.restore();
    }
  }

  @Override
  public int getIconWidth() {
    return 10;
  }

  @Override
  public int getIconHeight() {
    return 10;
  }
}
