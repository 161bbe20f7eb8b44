/*
 * Draws a separator as a single line in the theme separator color, centered across the component
 * and bounded by its insets. One shared instance serves every separator.
 */
package com.alvero.ui.laf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class PlainSeparatorUI extends BasicSeparatorUI {
    private static final PlainSeparatorUI INSTANCE = new PlainSeparatorUI();

    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (c == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        Insets insets = c.getInsets();
        // Assumes the paint graphics is a Graphics2D, as Swing supplies.
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(LafTheme.separator.lineColor);
        // The component must be a JSeparator, or the cast throws a ClassCastException.
        if (((JSeparator) c).getOrientation() == JSeparator.VERTICAL) {
            // Integer middle. Example: width 5 gives x = 2.
            int xOffset = c.getWidth() / 2;
            g2.drawLine(xOffset, insets.top, xOffset, c.getHeight() - insets.bottom);
        } else {
            int yOffset = c.getHeight() / 2;
            g2.drawLine(insets.left, yOffset, c.getWidth() - insets.right, yOffset);
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Preferred size is 1×1 in both orientations, so the line's length comes from the size the
        // layout assigns.
        return new Dimension(1, 1);
    }
}
