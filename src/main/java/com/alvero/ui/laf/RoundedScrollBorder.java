/*
 * Paints a rounded frame around scroll panes as a thin line in the pane UI's background color
 * under a 3-pixel line in its border color. Any ContentScrollPane with centered set gets neither a
 * frame nor insets. Colors come from the pane's ScrollPaneUI, and the two inset helpers set both
 * where the frame is drawn and how much room getBorderInsets reserves.
 */
package com.alvero.ui.laf;

import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class RoundedScrollBorder implements Border, UIResource {

    public static final int arc = 4;

    public RoundedScrollBorder() {
    }

    /**
     * Gap between the component edge and the frame.
     */
    private static int outerInset(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if ((component instanceof ContentScrollPane) && ((ContentScrollPane) component).centered) {
            return 0;
        } else {
            return 2;
        }
    }

    private static int innerInset(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if ((component instanceof ContentScrollPane) && ((ContentScrollPane) component).centered) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Non-centered components must be JScrollPanes with a ScrollPaneUI, or the casts throw
     * ClassCastException.
     */
    public void paintBorder(Component component, Graphics graphics, int i, int j, int k, int l) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if ((component instanceof ContentScrollPane) && ((ContentScrollPane) component).centered) {
            return;
        }

        RestoringGraphics2D restoringgraphics2d = new RestoringGraphics2D(graphics);
        try {
            restoringgraphics2d.disableAntialias();
            JScrollPane jscrollpane = (JScrollPane) component;
            ScrollPaneUI scrollpaneui = (ScrollPaneUI) jscrollpane.getUI();
            int i1 = outerInset(jscrollpane);
            restoringgraphics2d.setColor(scrollpaneui.getBackgroundColor());
            // Example: for a 100 by 50 pane at (0, 0) with an outer inset of 2, the background
            // line outlines (2, 2) at 95 by 45. The 3-pixel border line is then centred on (1, 1)
            // at 97 by 47, one pixel further out.
            restoringgraphics2d.drawRoundRect(i + i1, j + i1, (k - 2 * i1) - 1, (l - 2 * i1) - 1, 4, 4);
            restoringgraphics2d.setColor(scrollpaneui.getBorderColor());
            restoringgraphics2d.setStroke(stroke);
            restoringgraphics2d.drawRoundRect((i + i1) - 1, (j + i1) - 1, k - 2 * i1 + 1, l - 2 * i1 + 1, 4, 4);
        } finally {
            restoringgraphics2d.restore();
        }
    }

    public Insets getBorderInsets(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Non-centered panes reserve 2 + 1 = 3 pixels on each side; centered
            // ContentScrollPanes reserve 0.
            int i = outerInset(component) + innerInset(component);
            Insets insets = new Insets(i, i, i, i);
            if (insets == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return insets;
            }
        }
    }

    /**
     * Reported as not opaque because pixels outside the rounded corners are left unpainted.
     */
    public boolean isBorderOpaque() {
        return false;
    }

    private static final BasicStroke stroke = new BasicStroke(3F, 1, 1);

}
