package com.alvero.ui;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import javax.swing.plaf.ColorUIResource;

/**
 * <p>A color that resolves to either a dark or bright variant, based on the active look-and-feel.</p>
 * <p>Each method of this class uses values of one of the two component colors, based on the active look-and-feel.</p>
 * <p>This class extends:</p>
 * <p>  {@link javax.swing.plaf.ColorUIResource}</p>
 */
@SuppressWarnings({"MagicNumber"})
public final class SwitchableColor extends ColorUIResource {

    /**
     * Color for bright look-and-feel themes.
     */
    public final Color brightColor;

    /**
     * Color for dark look-and-feel themes.
     */
    public final Color darkColor;

    /**
     * Creates a new color pair.
     *
     * @param brightColor Color for bright look-and-feel themes.
     * @param darkColor   Color for dark look-and-feel themes.
     */
    public SwitchableColor(Color brightColor, Color darkColor) {
        // The value passed to the superclass is not read by the overriding accessors. Each of them
        // picks the bright or dark color at call time.
        super(0);
        if (brightColor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (darkColor == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.brightColor = brightColor;
        this.darkColor = darkColor;
    }

    /**
     * Creates a new color based on the given color.
     *
     * @param color Base color.
     */
    public SwitchableColor(Color color) {
        // Same color for both themes, so it never changes with the theme.
        this(color, color);
    }

    /**
     * Returns the red component of the current color.
     *
     * @return The red component (in the range 0..255) of the RGBA color.
     */
    @Override
    public int getRed() {
        // The theme is checked on every call and not cached, so one stored instance follows
        // look-and-feel switches.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getRed() : darkColor.getRed();
    }

    /**
     * Returns the green component of the current color.
     *
     * @return The green component (in the range 0..255) of the RGBA color.
     */
    @Override
    public int getGreen() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getGreen() : darkColor.getGreen();
    }

    /**
     * Returns the blue component of the current color.
     *
     * @return The blue component (in the range 0..255) of the RGBA color.
     */
    @Override
    public int getBlue() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getBlue() : darkColor.getBlue();
    }

    /**
     * Returns the alpha component of the current color.
     *
     * @return The alpha component (in the range 0..255) of the RGBA color.
     */
    @Override
    public int getAlpha() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getAlpha() : darkColor.getAlpha();
    }

    /**
     * Returns the RGBA value for the current color.
     *
     * @return The RGBA components of the current color.
     */
    @Override
    public int getRGB() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getRGB() : darkColor.getRGB();
    }

    /**
     * @return Brighter version of the current color.
     */
    @Override
    public Color brighter() {
        // The result is a fixed color taken from the current variant and does not switch with the
        // theme.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.brighter() : darkColor.brighter();
    }

    /**
     * @return Darker version of the current color.
     */
    @Override
    public Color darker() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.darker() : darkColor.darker();
    }

    /**
     * Returns the hash computed for the current color.
     */
    @Override
    public int hashCode() {
        // The hash follows the current variant and can change when the theme flips. It must not be
        // relied on as a stable key across a switch.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.hashCode() : darkColor.hashCode();
    }

    /**
     * Compares this color with the specified object.
     */
    @Override
    public boolean equals(Object o) {
        // Compares the current variant with the argument.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.equals(o) : darkColor.equals(o);
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // The hex part comes from hashCode, so it also reflects the current variant.
        return "Color2@"
                + Integer.toHexString(hashCode())
                + "{bright="
                + brightColor
                + " dark="
                + darkColor
                + "}";
    }

    /**
     * Returns an array containing the R, G, B, and A components of the current color.
     */
    @Override
    public float[] getRGBComponents(float[] values) {
        // Passing an array fills and returns it. Passing null makes Color allocate a new one.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getRGBComponents(values) : darkColor.getRGBComponents(values);
    }

    /**
     * Returns an array containing the R, G, and B components of the current color.
     */
    @Override
    public float[] getRGBColorComponents(float[] values) {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getRGBColorComponents(values) : darkColor.getRGBColorComponents(values);
    }

    /**
     * Returns a float array containing the color and alpha components of the current color in its own color
     * space.
     */
    @Override
    public float[] getComponents(float[] values) {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getComponents(values) : darkColor.getComponents(values);
    }

    /**
     * Returns a float array containing the color components of this color alone.
     */
    @Override
    public float[] getColorComponents(float[] values) {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getColorComponents(values) : darkColor.getColorComponents(values);
    }

    /**
     * Returns a float array containing the color and alpha components of the current color in the specified
     * ColorSpace.
     */
    @Override
    public float[] getComponents(ColorSpace colorSpace, float[] values) {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getComponents(colorSpace, values) : darkColor.getComponents(colorSpace, values);
    }

    /**
     * Returns a float array containing the color components of this color alone.
     */
    @Override
    public float[] getColorComponents(ColorSpace colorSpace, float[] values) {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getColorComponents(colorSpace, values) : darkColor.getColorComponents(colorSpace, values);
    }

    /**
     * Returns the color space associated with the current color.
     */
    @Override
    public ColorSpace getColorSpace() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getColorSpace() : darkColor.getColorSpace();
    }

    /**
     * Creates a paint context for this color when used for rendering.
     */
    @Override
    public synchronized PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D r2d, AffineTransform xform, RenderingHints hints) {
        // Keeps the synchronized modifier of the Color method it overrides. The paint context
        // comes from the current variant.
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.createContext(cm, r, r2d, xform, hints) : darkColor.createContext(cm, r, r2d, xform,
                hints);
    }

    /**
     * Returns the transparency mode for the current color.
     */
    @Override
    public int getTransparency() {
        return com.alvero.ui.laf.LookAndFeel2.isBright() ? brightColor.getTransparency() : darkColor.getTransparency();
    }

    /**
     * Converts the current color to a color pair.
     *
     * @return A new color pair made of the bright and the dark color.
     */
    public ThemeAwareColor toColorPair() {
        // The pair keeps both variants, unlike the single-color snapshots returned by brighter and
        // darker.
        ThemeAwareColor themeColor = new ThemeAwareColor(brightColor, darkColor);
        if (themeColor == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return themeColor;
    }
}
