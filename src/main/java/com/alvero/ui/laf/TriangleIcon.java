/*
 * Fixed-size icon that paints a solid triangle of one color. The vertices for the chosen direction
 * are computed once in the constructor, relative to the icon's origin. At paint time they are
 * shifted to the requested position, filled and then outlined.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import com.alvero.util.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;

public class TriangleIcon implements Icon, UIResource {
  private final @NotNull Color color;
  private final int width;
  private final int height;

  /**
   * Three vertices each, matching index by index with yPoints.
   */
  private final @NotNull int[] xPoints;
  private final @NotNull int[] yPoints;

  public TriangleIcon(@NotNull Color color, @NotNull TriangleDirection direction, int width, int height) {
    if (color == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (direction == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.color = color;
    this.width = width;
    this.height = height;

    if (direction == TriangleDirection.TOP) {
      // The apex is at the top center. For example, width 9 and height 5 give (0,4), (4,0) and
      // (8,4).
      xPoints = new int[] { 0, width / 2, width - 1 };
      yPoints = new int[] { height - 1, 0, height - 1 };
    }
    else if (direction == TriangleDirection.BOTTOM) {
      // The base runs along the top and the apex sits at the bottom center.
      xPoints = new int[] { 0, width - 1, width / 2 };
      yPoints = new int[] { 0, 0, height - 1 };
    }
    else if (direction == TriangleDirection.RIGHT) {
      // The left edge is vertical and the apex is at the right middle, at height/2.
      xPoints = new int[] { 0, width - 1, 0 };
      yPoints = new int[] { 0, height / 2, height - 1 };
    }
    else {
      // Reached only by a constant not handled above.
      throw new UnexpectedValueException(direction);
    }
  }

  @Override
  public void paintIcon(Component c, Graphics gr, int x, int y) {
    if (gr == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    RestoringGraphics2D g = new RestoringGraphics2D(gr);
    try {
      g.setColor(color);

      try {
        // The translation lets the fixed vertex arrays be drawn at any position. The finally block
        // undoes it before restore.
        g.translate(x, y);

        g.disableAntialias();
        // The same vertices are filled and then outlined, so the edge pixels that fillPolygon
        // leaves out on the right and bottom are covered by the outline.
        g.fillPolygon(xPoints, yPoints, xPoints.length);

        g.getAntialiasHint();
        g.drawPolygon(xPoints, yPoints, xPoints.length);
      }
      finally {
        g.translate(-x, -y);
      }
    }
    finally {
      g.restore();
    }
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
