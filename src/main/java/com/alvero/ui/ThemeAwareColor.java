/*
 * A Color whose every overridden query is answered by one of two wrapped colors, picked on each
 * call by LookAndFeel2.isBrightTheme(), so a single instance follows theme switches without being
 * rebuilt. Channel accessors, derived colors, component arrays, color space, paint context,
 * transparency, equality and hashing all delegate the same way.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LookAndFeel2;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ThemeAwareColor extends Color {
  public final Color bright;
  public final Color dark;

  public ThemeAwareColor(SwitchableColor color) {
    this(color.brightColor, color.darkColor);
    if (color == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public ThemeAwareColor(Color bright, Color dark) {
    // The overridden methods below never read the value given to the superclass; they answer from
    // bright or dark instead.
    super(0);
    if (bright == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dark == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.bright = bright;
    this.dark = dark;
  }

  @Override
  public int getRed() {
    return LookAndFeel2.isBrightTheme() ? bright.getRed() : dark.getRed();
  }

  @Override
  public int getGreen() {
    return LookAndFeel2.isBrightTheme() ? bright.getGreen() : dark.getGreen();
  }

  @Override
  public int getBlue() {
    return LookAndFeel2.isBrightTheme() ? bright.getBlue() : dark.getBlue();
  }

  @Override
  public int getAlpha() {
    return LookAndFeel2.isBrightTheme() ? bright.getAlpha() : dark.getAlpha();
  }

  @Override
  public int getRGB() {
    return LookAndFeel2.isBrightTheme() ? bright.getRGB() : dark.getRGB();
  }

  @Override
  public Color brighter() {
    return LookAndFeel2.isBrightTheme() ? bright.brighter() : dark.brighter();
  }

  @Override
  public Color darker() {
    return LookAndFeel2.isBrightTheme() ? bright.darker() : dark.darker();
  }

  /**
   * The hash follows the active theme, so the same instance reports different hashes in bright and
   * dark themes.
   */
  @Override
  public int hashCode() {
    return LookAndFeel2.isBrightTheme() ? bright.hashCode() : dark.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    // Equality is decided by the active color. Since Color.equals compares RGB values, in a bright
    // theme this is true for any Color with bright's RGB, such as new Color(bright.getRGB(),
    // true).
    return LookAndFeel2.isBrightTheme() ? bright.equals(o) : dark.equals(o);
  }

  @Override
  public String toString() {
    // Uses the theme-dependent hashCode, so the hex part differs between themes while the listed
    // pair stays the same.
    return "Color2@" + Integer.toHexString(hashCode()) + "{bright=" + bright + " dark=" + dark.toString() + "}";
  }

  @Override
  public float[] getRGBComponents(float[] values) {
    // A non-null values array is filled by the active color, per Color's contract; null makes it
    // allocate a new array.
    return LookAndFeel2.isBrightTheme() ? bright.getRGBComponents(values) : dark.getRGBComponents(values);
  }

  @Override
  public float[] getRGBColorComponents(float[] values) {
    return LookAndFeel2.isBrightTheme() ? bright.getRGBColorComponents(values) : dark.getRGBColorComponents(values);
  }

  @Override
  public float[] getComponents(float[] values) {
    return LookAndFeel2.isBrightTheme() ? bright.getComponents(values) : dark.getComponents(values);
  }

  @Override
  public float[] getColorComponents(float[] values) {
    return LookAndFeel2.isBrightTheme() ? bright.getColorComponents(values) : dark.getColorComponents(values);
  }

  @Override
  public float[] getComponents(ColorSpace cspace, float[] values) {
    return LookAndFeel2.isBrightTheme() ? bright.getComponents(cspace, values) : dark.getComponents(cspace, values);
  }

  @Override
  public float[] getColorComponents(ColorSpace cspace, float[] values) {
    return LookAndFeel2.isBrightTheme()
        ? bright.getColorComponents(cspace, values)
        : dark.getColorComponents(cspace, values);
  }

  @Override
  public ColorSpace getColorSpace() {
    return LookAndFeel2.isBrightTheme() ? bright.getColorSpace() : dark.getColorSpace();
  }

  @Override
  public synchronized PaintContext createContext(
      ColorModel cm, Rectangle r, Rectangle2D r2d, AffineTransform xform, RenderingHints hints) {
    // The paint context comes from whichever color is active when painting starts, so fills use
    // the current theme's color.
    return LookAndFeel2.isBrightTheme()
        ? bright.createContext(cm, r, r2d, xform, hints)
        : dark.createContext(cm, r, r2d, xform, hints);
  }

  @Override
  public int getTransparency() {
    return LookAndFeel2.isBrightTheme() ? bright.getTransparency() : dark.getTransparency();
  }
}
