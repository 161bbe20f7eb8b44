/*
 * Border that draws the top, left and right edges in the theme's open-border colour and leaves the
 * bottom edge undrawn.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Has an open bottom side, i.e.
 * +-----+
 * |     |
 * |     |
 */
public final class OpenBorder implements Border, UIResource {
    /**
     * One shared instance matching the drawn sides, with 1 pixel on top, left and right and 0 at
     * the bottom. It is returned directly, so callers must not change it.
     */
    private static final Insets insets = new Insets(1, 1, 0, 1);

    public void paintBorder(Component c, Graphics g0, int x, int y, int width, int height) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g0 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Colour changes are undone by restore in the finally block, even if drawing throws.
        RestoringGraphics2D g = new RestoringGraphics2D(g0);
        try {
            g.setColor(LafTheme.OPEN_BORDER);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            // width - 1 keeps the lines inside the area; for example, a 10-pixel-wide area puts
            // the right edge at x + 9.
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }
        finally {
            g.restore();
        }
    }

    public Insets getBorderInsets(Component c) {
        return insets;
    }

    public boolean isBorderOpaque() {
        return true;
    }
}
