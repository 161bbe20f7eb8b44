/*
 * A check box UI built on RadioButtonUI that swaps in the theme's check icon and paints no focus
 * indicator.
 */
package com.alvero.ui.laf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public final class CheckBoxUI extends RadioButtonUI {
    /**
     * Private, so instances come only from createUI.
     */
    private CheckBoxUI(final AbstractButton c) {
        super(c);
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @SuppressWarnings("MethodOverridesStaticMethodOfSuperclass")
    public static ComponentUI createUI(final JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new CheckBoxUI((AbstractButton) c);
    }

    @Override
    public String getPropertyPrefix() {
        return "CheckBox.";
    }

    @Override
    public void installDefaults(final AbstractButton b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.installDefaults(b);
        // Assigned after super.installDefaults, so the theme check icon is the last value stored
        // in icon during install.
        icon = LafTheme.CHECK_BOX.checkIcon;
    }

    /**
     * Empty, so a focused check box gets no focus outline from this UI.
     */
    @Override
    protected void paintFocus(Graphics g, AbstractButton b,
                              Rectangle viewRect, Rectangle textRect,
                              Rectangle iconRect) {

    }
}
