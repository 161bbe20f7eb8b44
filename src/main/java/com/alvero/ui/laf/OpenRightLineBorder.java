/*
 * Draws a one-pixel line in LafTheme.BORDER along the top, left and bottom edges, leaving the
 * right edge open to match insets of 1,1,1,0. Implementing UIResource marks the border as supplied
 * by the look and feel, so Swing may replace it when the look and feel changes.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class OpenRightLineBorder implements Border, UIResource
{
    private static final Insets insets = new Insets(1, 1, 1, 0);

    @Override
    public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
    {
        if (component == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
        if (graphics == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }

        RestoringGraphics2D graphics2D = new RestoringGraphics2D(graphics);
        try
        {
            graphics2D.setColor(LafTheme.BORDER);
            // Example: at 0,0 with width 10 and height 5, the lines run from (0,0) to (9,0), from
            // (0,0) to (0,4) and from (0,4) to (9,4); the -1 keeps them inside the area.
            graphics2D.drawLine(x, y, x + width - 1, y);
            graphics2D.drawLine(x, y, x, y + height - 1);
            graphics2D.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        finally
        {
            graphics2D.restore();
        }
    }

    @Override
    public final Insets getBorderInsets(Component component)
    {
        return insets;
    }

    @Override
    public final boolean isBorderOpaque()
    {
        return true;
    }
}
