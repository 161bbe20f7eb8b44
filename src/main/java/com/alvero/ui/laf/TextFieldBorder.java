/*
 * Paints a rounded border for text fields using colors from their ThemedTextFieldUI, and reserves
 * the field's margin plus 2 pixels on each side. Any other component gets no painting and zero
 * insets.
 */
package com.alvero.ui.laf;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class TextFieldBorder implements Border, UIResource {

    public TextFieldBorder() {
    }

    /**
     * A thin background-color outline is drawn first, then a 3-pixel border-color stroke over the
     * same rounded rectangle, which widens it on both sides. Example: a 120 by 24 field at (0, 0)
     * is outlined at (1, 1), 117 by 21. A JTextField whose UI is not a ThemedTextFieldUI fails the
     * cast.
     */
    public void paintBorder(Component component, Graphics graphics, int left, int top, int width, int height) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (!(component instanceof JTextField)) {
            return;
        }

        RestoringGraphics2D restoringgraphics2d = new RestoringGraphics2D(graphics);
        try {
            restoringgraphics2d.disableAntialias();
            ThemedTextFieldUI textfieldui = (ThemedTextFieldUI) ((JTextField) component).getUI();
            restoringgraphics2d.setColor(textfieldui.getBackgroundColor());
            restoringgraphics2d.drawRoundRect(left + 1, top + 1, ((width - 2) - 1), ((height - 2) - 1), 4, 4);
            restoringgraphics2d.setColor(textfieldui.getBorderColor());
            restoringgraphics2d.setStroke(stroke);
            restoringgraphics2d.drawRoundRect(left + 1, top + 1, ((width - 2) - 1), ((height - 2) - 1), 4, 4);
        } finally {
            restoringgraphics2d.restore();
        }
    }

    public Insets getBorderInsets(Component component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (!(component instanceof JTextField)) {
            Insets insets = new Insets(0, 0, 0, 0);
            if (insets != null) {
                return insets;
            }
        } else {
            Insets insets2 = ((JTextField) component).getMargin();
            // Example: a margin of 3 on every side gives insets of 5.
            Insets insets = new Insets(2 + insets2.top, 2 + insets2.left, 2 + insets2.bottom, 2 + insets2.right);
            if (insets != null) {
                return insets;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Not opaque: the corners outside the rounded outline stay unpainted.
     */
    public boolean isBorderOpaque() {
        return false;
    }

    private static final int edgeInset = 1;

    private static final int edgeGap = 1;

    public static final int arc = 4;

    private static final BasicStroke stroke = new BasicStroke(3F, 1, 1);

}
