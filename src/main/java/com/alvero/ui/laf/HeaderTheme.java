/*
 * Provides header sizes derived from Spacing.lineHeight and a foreground colour. The sizes are
 * computed once per instance, from the line height at construction. getForeground reads the
 * hyperlink style on every call and throws IllegalStateException if that style yields null.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.Spacing;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;
import java.awt.Insets;

public final class HeaderTheme extends WeakInstanceRegistry {

    public Color getForeground() {
        Color color = LafTheme.getHyperlinkStyle().colorFor(false);
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }
    /**
     * Integer division applies. With an 18-pixel line height the insets are 0, 4, 1, 9, gap and
     * rowGap are 9, minLabelWidth is 198, barHeight is 26 and minTextWidth is 22.
     */
    public final Insets selectionInsets = new Insets(0, Spacing.lineHeight.pixels / 4, 1, Spacing.lineHeight.pixels / 2);
    public final int gap = Spacing.lineHeight.pixels / 2;
    public final int minLabelWidth = Spacing.lineHeight.pixels * 11;
    public final int barHeight = Spacing.lineHeight.pixels + 8;
    /**
     * Adding 0.5 before the cast rounds to nearest. For barHeight 26: 26 * 0.382 = 9.93, plus 0.5
     * gives 10.43, so 10.
     */
    public final int gradientHeight = (int) (barHeight * 0.382 + 0.5);
    public final Insets padding = new Insets(1, 2, 1, 2);
    public final int minTextWidth = (int) (Spacing.lineHeight.pixels * 1.25);
    public final int markerWidth = 3;
    public final Insets markerInsets = new Insets(2, 0, 2, 0);
    public final SwitchableColor markerColor = LafTheme.SEPARATOR;
    public final int rowGap = Spacing.lineHeight.pixels / 2;
}
