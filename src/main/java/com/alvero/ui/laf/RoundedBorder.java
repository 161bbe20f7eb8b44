/*
 * Border that draws a 1-pixel rounded rectangle in the theme border color, with a 2-pixel inset on
 * every side. It reports itself as not opaque, so the area outside the rounded corners is left
 * unpainted.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class RoundedBorder implements Border, UIResource {
    /**
     * The same Insets object is returned to every caller, so changing it would affect all
     * components using this border.
     */
    private static final Insets INSETS = new Insets(2, 2, 2, 2);

    @Override
    public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        try {
            g2.getAntialiasHint();
            g2.setColor(LafTheme.BORDER);
            // Width and height are reduced by 1 because drawRoundRect covers one pixel more than
            // its size.
            g2.drawRoundRect(x, y, width - 1, height - 1, 4, 4);
        } finally {
            g2.restore();
        }
    }

    @Override
    public Insets getBorderInsets(Component component) {
        return INSETS;
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
