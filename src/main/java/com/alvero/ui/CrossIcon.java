/*
 * Stateless icon that draws two diagonal strokes inside a square of the given size. It draws on a
 * copied Graphics, so the hints and stroke set here do not carry over to the caller.
 */
package com.alvero.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A cross of the given size and colour, as on delete and clear actions.
 */
public final class CrossIcon implements Icon {
  private final int size;
  private final Color color;

  public CrossIcon(int size, Color color) {
    this.size = size;
    this.color = color;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(color);
      g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      // Ends at size - 1 so the lines stay within the reported size: size 8 draws from x to x + 7.
      g2.drawLine(x, y, x + size - 1, y + size - 1);
      g2.drawLine(x, y + size - 1, x + size - 1, y);
    } finally {
      g2.dispose();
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
