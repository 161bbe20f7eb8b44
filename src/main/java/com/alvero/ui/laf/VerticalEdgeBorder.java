/*
 * Border that draws optional one-pixel vertical lines at a component's left and right edges in the
 * text field accent color. Whether each line is drawn depends on the component being marked in the
 * matching ComponentFlags. Both sides always reserve one pixel of inset.
 */
package com.alvero.ui.laf;

import com.alvero.ui.ComponentFlags;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Draws left and right edge of the component only if the component
 * has a flag which is on (see {@link #leftEdgeTest} and  {@link #rightEdgeTest}).
 */
public final class VerticalEdgeBorder implements Border, UIResource {
  /**
   * The component passed to paintBorder must be a JComponent, since the flags are looked up on it
   * after a cast.
   */
  public static final ComponentFlags rightEdgeTest = new ComponentFlags();
  public static final ComponentFlags leftEdgeTest = new ComponentFlags();

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (g == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    g.setColor(LafTheme.TEXT_FIELD_DEFAULTS.accentColor);

    JComponent jc = (JComponent)c;

    boolean leftEdge = leftEdgeTest.isFlagged(jc);
    if (leftEdge) {
      // The line starts three pixels below y and ends at height-5. For height 24 and y 0, that is
      // 3..19.
      g.drawLine(x, y + 3, x, height - 1 - 4);
    }

    boolean rightEdge = rightEdgeTest.isFlagged(jc);
    if (rightEdge) {
      g.drawLine(x + width - 1, y + 3, x + width - 1, height - 1 - 4);
    }
  }

  @Override
  public Insets getBorderInsets(Component c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // One pixel is reserved on both sides even when neither edge is flagged, so toggling a flag
    // doesn't change the layout.
    return new Insets(0, 1, 0, 1);
  }

  @Override
  public boolean isBorderOpaque() {
    // Only thin lines are drawn, so the background shows through.
    return false;
  }
}
