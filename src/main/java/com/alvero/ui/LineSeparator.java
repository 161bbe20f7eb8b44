/*
 * Paints a single-pixel line in a settable colour across its width at the top inset, and sizes
 * itself to its border insets plus one pixel each way.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import com.alvero.ui.laf.LafTheme;

/** Component drawing a one pixel horizontal line along its top inset. */
public class LineSeparator extends JComponent {

  private Color color = LafTheme.SEPARATOR;

  public LineSeparator() {}

  /**
   * @param top top margin
   * @param left left margin
   * @param bottom bottom margin
   * @param right right margin
   */
  public LineSeparator(int top, int left, int bottom, int right) {
    // The empty border sets the insets that paint and size code read, so top moves the line down
    // and left and right shorten it.
    this.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
  }

  public void setColor(Color color) {
    if (color == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.color = color;
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Color previousColor = graphics.getColor();
    try {
      Insets insets = getInsets();
      graphics.setColor(color);
      graphics.drawLine(insets.left, insets.top, getWidth() - insets.right, insets.top);
    } finally {
      // Restores the caller's colour so later painting with the same Graphics is unaffected.
      graphics.setColor(previousColor);
    }
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    // Example: margins 2, 3, 2, 3 give a preferred size of 7 by 5.
    return new Dimension(insets.left + 1 + insets.right, insets.top + 1 + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
