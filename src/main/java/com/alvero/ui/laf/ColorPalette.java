/*
 * Groups plain colours, paddings, a gap and a translucent composite as final fields fixed when the
 * object is built.
 */
package com.alvero.ui.laf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.plaf.ColorUIResource;

import com.alvero.ui.Spacing;
import com.alvero.ui.theme.WeakInstanceRegistry;

public final class ColorPalette extends WeakInstanceRegistry {
    public final Color blue = Color.BLUE;
    public final ColorUIResource selection = LafTheme.SELECTION;
    public final Color green = new Color(135, 211, 124);
    public final Color yellow = new Color(247, 202, 24);
    /**
     * amber is the same Color object as yellow.
     */
    public final Color amber = yellow;
    public final Color red = Color.RED;
    public final Color cyan = Color.CYAN;
    public final Color magenta = Color.MAGENTA;
    public final int scaledLine = Spacing.toPixels(1.25);
    public final Insets tabPadding = new Insets(3, -1, 3, -1);
    public final Insets buttonPadding = new Insets(2, 3, 2, 3);
    public final int gap = 3;
    /**
     * Rule 3 is AlphaComposite.SRC_OVER, so drawing through this composite blends at 30% opacity.
     */
    public final AlphaComposite disabledComposite = AlphaComposite.getInstance(3, 0.3F);
}
