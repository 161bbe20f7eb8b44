/*
 * Static helpers for painting text and dotted lines in Swing components. Text goes through
 * SwingUtilities2, and a ClassCastException from it is swallowed. drawClippedString paints one
 * string twice under different clips, so the part left of a divider takes one color and the rest
 * another; ValueBar uses this for a percent label over its bar. Dotted lines set single pixels on
 * even coordinates only, so all dotted lines drawn with these helpers share the same dot phase.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.Assertions;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

import sun.swing.SwingUtilities2;

public final class GraphicsUtils {
  public static void drawString(
      JComponent component, Graphics g, final String text, final int underlinedCharIndex, int textX, int textY) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (g == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    try {
      SwingUtilities2.drawStringUnderlineCharAt(component, g, text, underlinedCharIndex, textX, textY);
    } catch (ClassCastException ignore) {
      // ignored: nothing is drawn in this case
    }
  }

  public static void drawClippedString(
      JComponent component,
      Graphics graphics,
      String text,
      int charIndex,
      int x,
      int y,
      Color colorLeft,
      Color colorRight,
      int divider) {

    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (graphics == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (colorLeft == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    }
    if (colorRight == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    }
    // Saved so the narrowing by clipRect below is undone in the finally block even if drawing
    // throws; otherwise later painting on the same Graphics would stay clipped.
    Rectangle clip = graphics.getClipBounds();
    try {
      // The first pass draws the whole string in the left color; the clipped second pass then
      // paints over only the part at or right of the divider.
      if (x <= divider) {
        graphics.setColor(colorLeft);
        drawString(component, graphics, text, charIndex, x, y);
      } else {
        Assertions.unexpected();
      }

      graphics.setColor(colorRight);
      // clipRect intersects with the current clip, so the area can only shrink. Example: divider
      // 50 on an 80-pixel-wide component keeps x 50 to 79 over the full height.
      graphics.clipRect(divider, 0, component.getWidth() - divider, component.getHeight());
      drawString(component, graphics, text, charIndex, x, y);

    } finally {
      graphics.setClip(clip);
    }
  }

  public static void drawChars(
      JComponent component, Graphics g, char[] chars, int firstCharIndex, int lastCharIndex, int textX, int textY) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (g == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    try {
      SwingUtilities2.drawChars(component, g, chars, firstCharIndex, lastCharIndex, textX, textY);
    } catch (ClassCastException ignore) {
      // ignored: nothing is drawn in this case
    }
  }

  public static void enableTextAntialiasing(JComponent category) {
    if (category == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Copies the look-and-feel default antialiasing hint into the component's client properties.
    // The JDK the build targets (17) keeps it under the RenderingHints key only; the older
    // SwingUtilities2 key is gone from it, so the key is the same whatever version is reported.
    RenderingHints.Key key = RenderingHints.KEY_TEXT_ANTIALIASING;
    category.putClientProperty(key, UIManager.getDefaults().get(key));
  }

  public static void drawDottedHLine(Graphics g, int x1, int y, int x2) {
    // Only even x values are drawn, up to and including x2. Example: x1 = 3, x2 = 8 sets pixels at
    // 4, 6 and 8; x1 greater than x2 draws nothing.
    for (int x = ((x1 % 2 == 0) ? x1 : x1 + 1); x <= x2; x += 2) g.drawLine(x, y, x, y);
  }

  public static void drawDottedVLine(Graphics g, int x, int y1, int y2) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Equal ends draw nothing here, whereas the horizontal variant draws one dot when x1 equals x2
    // and is even.
    if (y1 == y2) {
      return;
    }
    int y0 = Math.min(y1, y2);
    int y3 = Math.max(y1, y2);
    // The ends are ordered first, so y1 = 9, y2 = 2 draws at 2, 4, 6 and 8.
    for (int y = ((y0 % 2 == 0) ? y0 : y0 + 1); y <= y3; y += 2) g.drawLine(x, y, x, y);
  }

  /**
   * SwingUtilities2 takes the component first, the reverse of this method's parameter order.
   */
  public static FontMetrics getFontMetrics(Graphics graphics, JComponent component) {
    return SwingUtilities2.getFontMetrics(component, graphics);
  }
}
