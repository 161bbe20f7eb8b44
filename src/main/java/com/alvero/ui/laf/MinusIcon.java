/*
 * Draws a 9x9 tree collapse icon: a box filled with the component's background, outlined in the
 * tree theme colour, with a horizontal bar across the middle. The Graphics is wrapped before
 * drawing and unwrapped after.
 */
package com.alvero.ui.laf;

import com.alvero.ui.GraphicsWrappers;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public final class MinusIcon implements Icon, UIResource {
    public void paintIcon(Component component, Graphics g0, int x, int y) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g0 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        g0 = GraphicsWrappers.wrap(g0);
        Graphics g = g0;

        g.setColor(component.getBackground());
        // The 7x7 fill covers exactly the inside of the outline, because drawRect with size 8
        // spans 9 pixels.
        g.fillRect(x + 1, y + 1, 7, 7);

        TreeDefaults defaults = LafTheme.TREE;
        g.setColor(defaults.outlineColor);
        g.drawRect(x, y, 8, 8);

        g.setColor(defaults.symbolColor);
        // The bar runs from x + 2 to x + 6 on row 4, so it is centred in the 9-pixel box.
        g.drawLine(x + 2, y + 4, x + 6, y + 4);

        GraphicsWrappers.unwrap(g);
    }

    public int getIconWidth() {
        return 9;
    }

    public int getIconHeight() {
        return 9;
    }
}
