/*
 * One-pixel vertical line component with a settable colour; its border insets add space around the
 * line and decide its reported size.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class VerticalSeparator extends JComponent {
    private Color color = LafTheme.SEPARATOR_COLOR;

    public VerticalSeparator() {
    }

    public void setColor(@NotNull Color color) {
        this.color = color;
    }

    protected void paintComponent(Graphics g) {
        // The previous colour is restored in finally so the shared Graphics is left as it was even
        // if drawing throws.
        Color oldColor = g.getColor();
        try {
            g.setColor(color);
            Insets insets = getInsets();
            int x = insets.left;
            int y = insets.top;
            // Used as the end y coordinate, not a length: it stops one pixel short of the bottom
            // inset boundary measured from y 0.
            int height = getHeight() - insets.top - insets.bottom - 1;
            g.drawLine(x, y, x, height);
        } finally {
            g.setColor(oldColor);
        }
    }

    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        // Width is the horizontal insets plus one pixel for the line; height is only the vertical
        // insets, so the layout decides the line length. With an empty border of gap on each side
        // the width is 2*gap+1.
        int width = insets.left + 1 + insets.right;
        int height = insets.top + 0 + insets.bottom;
        return new Dimension(width, height);
    }

    /**
     * Minimum equals preferred so the component is never sized narrower than its insets plus the
     * line.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
