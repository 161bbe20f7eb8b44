/*
 * Publishes menu colors as public final fields: mostly shared LafTheme colors, plus
 * SwitchableColor pairs for the foreground and the background.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

import static com.alvero.ui.laf.LafTheme.ACCENT;
import static com.alvero.ui.laf.LafTheme.CONTRAST_BASE;
import static com.alvero.ui.laf.LafTheme.SHADOW_LIGHT;
import static com.alvero.ui.laf.LafTheme.TEXT_FOREGROUND;

public final class MenuDefaults extends WeakInstanceRegistry {
    public final Color shadowColor = new Color(0, 0, 0, 100);
    /**
     * accent, separator and borderColor hold the LafTheme objects themselves rather than new
     * colors.
     */
    public final ColorUIResource accent = ACCENT;
    public final ColorUIResource foreground = new SwitchableColor(SHADOW_LIGHT, TEXT_FOREGROUND);
    /**
     * The same object as foreground, so both names give the same color.
     */
    public final ColorUIResource textColor = foreground;
    /**
     * The background switches between CONTRAST_BASE and a gray for the dark variant. shadowColor is
     * black at alpha 100 of 255.
     */
    public final ColorUIResource background =
            new SwitchableColor(CONTRAST_BASE, new GrayColor(90));
    public final ColorUIResource separator = LafTheme.SEPARATOR;
    public final ColorUIResource borderColor = LafTheme.BORDER;
}
