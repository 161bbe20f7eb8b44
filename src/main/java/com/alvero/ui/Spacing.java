/*
 * Named pixel gaps, some fixed and some derived from the label font's text metrics so they scale
 * with the font. Class initialization measures the label font through Fonts, because several
 * constants are computed then. Every constant must be at least one pixel.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.awt.Font;
import java.awt.font.TextLayout;

import javax.swing.JComponent;

public final class Spacing {

  public static final Spacing extraSmall = new Spacing(2);
  public static final Spacing small = new Spacing(5);
  public static final Spacing medium = new Spacing(10);
  public static final Spacing normal = medium;
  public static final Spacing large = new Spacing(20);
  public static final Spacing extraLarge = new Spacing(40);

  /**
   * Quarter, half and full multiples of the line height, rounded; for example, a 16-pixel line
   * gives 4, 8 and 16.
   */
  public static final Spacing quarterLine = new Spacing(toPixels(0.25));
  public static final Spacing halfLine = new Spacing(toPixels(0.5));
  public static final Spacing fullLine = new Spacing(toPixels(1));

  public static final Spacing lineHeight = new Spacing(Fonts.getTextMetrics().lineHeight);
  public static final Spacing doubleLineHeight = new Spacing(lineHeight.pixels * 2);
  public static final Spacing spaceWidth = new Spacing(Fonts.getTextMetrics().spaceWidth);

  public final int pixels;

  private Spacing(int pixels) {
    if (pixels <= 0) throw new UnexpectedValueException(pixels);
    this.pixels = pixels;
  }

  public static int toPixels(double lines) {
    return Assertions.round(Fonts.getTextMetrics().lineHeight * lines);
  }

  public static int textHeight(JComponent darkComponent, double heightMul) {
    if (darkComponent == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Font lookupFont = darkComponent.getFont();
    if (lookupFont == null) {
      Asserts.fail();
    }
    TextLayout textLayout = new TextLayout("ABCDEFGHJKLMNOPQRSTUVWXYZ", lookupFont, Fonts.renderContext);
    int height = (int) textLayout.getBounds().getHeight();
    // The capital-letter height is truncated, then scaled and rounded; for example, a height of 10
    // with heightMul 1.5 gives 15.
    return (int) (height * heightMul + 0.5);
  }

}
