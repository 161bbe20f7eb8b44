/*
 * Fills a solid-colored border with independent top, left, bottom and right widths, and reports
 * those same widths as its insets.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class SolidBorder implements Border, UIResource {

    /**
     * Arguments are top, left, bottom and right, in that order.
     */
    public SolidBorder(Color color, int i, int j, int k, int l) {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.color = color;
        top = i;
        left = j;
        bottom = k;
        right = l;
    }

    /**
     * Top and bottom strips span the full width and side strips the full height, so the corners
     * are filled twice with the same color. A side of zero or less is skipped. Example: a height
     * of 40 with bottom 2 fills rows y + 38 and y + 39.
     */
    public void paintBorder(Component component, Graphics graphics, int i, int j, int k, int l) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        RestoringGraphics2D restoringgraphics2d = new RestoringGraphics2D(graphics);
        try {
            restoringgraphics2d.setColor(color);
            if (top > 0) {
                restoringgraphics2d.fillRect(i, j, k, top);
            }
            if (left > 0) {
                restoringgraphics2d.fillRect(i, j, left, l);
            }
            if (bottom > 0) {
                restoringgraphics2d.fillRect(i, (j + l) - bottom, k, bottom);
            }
            if (right > 0) {
                restoringgraphics2d.fillRect((i + k) - right, j, right, l);
            }
        } finally {
            restoringgraphics2d.restore();
        }
    }

    public Insets getBorderInsets(Component component) {
        return new Insets(top, left, bottom, right);
    }

    /**
     * Reported as opaque because the strips fill the whole inset area.
     */
    public boolean isBorderOpaque() {
        return true;
    }

    private final Color color;

    private final int top;

    private final int left;

    private final int bottom;

    private final int right;

}
