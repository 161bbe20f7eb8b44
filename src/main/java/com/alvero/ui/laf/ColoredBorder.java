/*
 * Paints a solid border in one color whose thickness on each side is that side's inset. It fills a
 * band along every side whose inset is positive and skips sides with zero or negative insets. The
 * one-color constructor gives one pixel on every side. Painting goes through RestoringGraphics2D,
 * so the caller's graphics gets its color back afterwards.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class ColoredBorder implements Border
{
    private final Color color;
    private final Insets insets;

    public ColoredBorder(Color color)
    {
        this(color, 1, 1, 1, 1);
    }

    public ColoredBorder(Color color, int top, int left, int bottom, int right)
    {
        super();

        if (color == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

        this.color = color;

        insets = new Insets(top, left, bottom, right);
    }

    @Override
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
    {
        if (component == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
        if (graphics == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }

        RestoringGraphics2D graphics2D = new RestoringGraphics2D(graphics);

        try
        {
            graphics2D.setColor(color);

            // Corners are covered by two bands. For example, top 2 and left 3 both paint the 3x2
            // top-left corner, which is harmless because both use the same color.
            if (insets.top > 0)
            {
                graphics2D.fillRect(x, y, width, insets.top);
            }

            if (insets.left > 0)
            {
                graphics2D.fillRect(x, y, insets.left, height);
            }

            if (insets.bottom > 0)
            {
                // Example: at y 0 with height 40 and bottom inset 3, the band fills rows 37 to 39.
                graphics2D.fillRect(x, y + height - insets.bottom, width, insets.bottom);
            }

            if (insets.right > 0)
            {
                graphics2D.fillRect(x + width - insets.right, y, insets.right, height);
            }
        }
        finally
        {
            graphics2D.restore();
        }
    }

    @Override
    public Insets getBorderInsets(Component component)
    {
        // Returns the same Insets object on every call, built once in the constructor.
        return insets;
    }

    @Override
    public boolean isBorderOpaque()
    {
        return true;
    }
}
