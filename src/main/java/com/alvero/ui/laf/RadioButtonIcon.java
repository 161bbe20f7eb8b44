/*
 * Paints a 12-pixel radio circle centered in a 15×15 icon: a fill, an outline, and an inner dot
 * when the icon was constructed as selected. Colors come from the button's RadioButtonUI
 * transitions when that UI is installed, so they follow its hover animation. Otherwise they come
 * from the fixed check-box theme. Disabled buttons switch to the theme's disabled outline and dot
 * colors. The selected flag is fixed per instance.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;

public class RadioButtonIcon implements Icon, UIResource {
    private final boolean selected;

    public RadioButtonIcon(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int xOffset, int yOffset) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (g == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        CheckBoxTheme theme = LafTheme.CHECK_BOX;
        int checkSize = 12;
        // Padding is (15 - 12) / 2 = 1 px on each axis, by integer division.
        int xPadding = (getIconWidth() - checkSize) / 2;
        int yPadding = (getIconHeight() - checkSize) / 2;
        xOffset += xPadding;
        yOffset += yPadding;

        // Drawing happens at the origin after translating. The finally block undoes the
        // translation before restoring.
        g2.translate(xOffset, yOffset);
        try {
            g2.getAntialiasHint();

            // The component must be an AbstractButton, or the cast throws a ClassCastException.
            ButtonUI ui = ((AbstractButton) c).getUI();
            Color normalFillColor;
            Color normalStrokeColor;
            Color normalCenterColor;
            if (ui instanceof RadioButtonUI) {
                RadioButtonUI radioUI = (RadioButtonUI) ui;
                // The mapping is: fill comes from the pressed transition, outline from the normal
                // transition, and dot from the selected transition.
                normalFillColor = radioUI.getPressedColor();
                normalStrokeColor = radioUI.getNormalColor();
                normalCenterColor = radioUI.getSelectedColor();
            } else {
                normalFillColor = theme.backgroundColor;
                normalStrokeColor = theme.borderColor;
                normalCenterColor = theme.focusColor;
            }

            Color fillColor = normalFillColor;
            Color strokeColor = normalStrokeColor;
            Color centerColor = normalCenterColor;

            // A disabled button keeps its fill color; only the outline and dot colors change.
            if (!c.isEnabled()) {
                strokeColor = theme.disabledBorderColor;
                centerColor = theme.pressedColor;
            }

            g2.setColor(fillColor);
            g2.fillOval(0, 0, checkSize, checkSize);
            g2.setColor(strokeColor);
            // drawOval covers one pixel more than its size, so the outline spans 13 px. It still
            // fits inside the icon after the 1 px padding.
            g2.drawOval(0, 0, checkSize, checkSize);

            if (selected) {
                g2.setColor(centerColor);
                // The selected dot is a 7 px circle inset 3 px from the circle's corner.
                g2.fillOval(3, 3, 7, 7);
            }
        } finally {
            g2.translate(-xOffset, -yOffset);
            g2.restore();
        }
    }

    @Override
    public int getIconWidth() {
        return 15;
    }

    @Override
    public int getIconHeight() {
        return 15;
    }
}
