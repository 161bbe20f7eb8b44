/*
 * Draws a 15x15 rounded check box with a frame and, when built with checked set to true, a
 * three-point check mark centred inside. Colours come from the button's RadioButtonUI when it has
 * one, and otherwise from the check box theme. Disabled buttons switch the frame and the mark to
 * the theme's colours. The size of the mark is measured once from its point arrays and cached in
 * static fields that all instances share. Painting moves the origin to the icon position and
 * undoes every move before restoring the graphics state.
 */
package com.alvero.ui.laf;

import com.alvero.util.Assertions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;

public class ToggleCheckIcon implements Icon, UIResource {
    /**
     * The check mark as a polyline relative to its own origin: down to the right to (3, 5), then
     * up to (7, 0).
     */
    private static final int[] xPoints = {0, 3, 7};
    private static final int[] yPoints = {2, 5, 0};
    private final boolean checked;

    /**
     * -1 means not yet measured; getXExtent and getYExtent fill these fields on first use.
     */
    private static int xExtent = -1;
    private static int yExtent = -1;

    public ToggleCheckIcon(boolean checked) {
        this.checked = checked;
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        CheckBoxTheme theme = LafTheme.CHECK_BOX;
        int side = getIconWidth();

        g2.translate(x, y);
        try {
            g2.getAntialiasHint();
            Color bg, frame, fg;
            // The component must be an AbstractButton, because any other component fails this
            // cast.
            ButtonUI ui = ((AbstractButton)component).getUI();
            if (ui instanceof RadioButtonUI) {
                RadioButtonUI rbui = (RadioButtonUI)ui;
                bg = rbui.getPressedColor();
                frame = rbui.getNormalColor();
                fg = rbui.getSelectedColor();
            }
            else {
                bg = theme.backgroundColor;
                frame = theme.borderColor;
                fg = theme.focusColor;
            }
            if (!component.isEnabled()) {
                frame = theme.disabledBorderColor;
                fg = theme.pressedColor;
            }
            g2.setColor(bg);
            // The fill covers side pixels and the outline drawn with side - 1 spans the same 15
            // pixels, so the frame lies on the edge of the fill.
            g2.fillRoundRect(0, 0, side, side, 4, 4);
            g2.setColor(frame);
            g2.drawRoundRect(0, 0, side - 1, side - 1, 4, 4);

            if (checked) {
                g2.setColor(fg);
                g2.setStroke(theme.focusStroke);
                // center the check mark inside the box
                int xOff = Assertions.round((getIconWidth() - getXExtent()) / 2d);
                int yOff = Assertions.round((getIconHeight() - getYExtent()) / 2d);
                g2.translate(xOff, yOff);
                try {
                    g2.drawPolyline(xPoints, yPoints, xPoints.length);
                }
                finally {
                    // This move is undone in a finally block so that the outer move back by (-x,
                    // -y) returns to the original origin.
                    g2.translate(-xOff, -yOff);
                }
            }
        }
        finally {
            g2.translate(-x, -y);
            g2.restore();
        }
    }

    /**
     * The maximum starts at 0, so an empty array or one with only negative values gives 0; each
     * extent is the largest coordinate plus one.
     */
    private int maxValue(int[] a) {
        if (a == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int max = 0;
        for (int v : a) {
            max = Math.max(v, max);
        }
        return max;
    }

    private int getXExtent() {
        if (xExtent < 0) {
            xExtent = maxValue(xPoints) + 1;
        }
        return xExtent;
    }

    private int getYExtent() {
        if (yExtent < 0) {
            yExtent = maxValue(yPoints) + 1;
        }
        return yExtent;
    }

    public int getIconWidth() {
        return 15;
    }

    public int getIconHeight() {
        return 15;
    }
}
