/*
 * Menu-item UI for radio button menu items. It reuses ScaledMenuItemUI and only changes the
 * property prefix, so defaults looked up by prefix use the "RadioButtonMenuItem" keys.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public final class RadioButtonMenuItemUI extends ScaledMenuItemUI {
    public static ComponentUI createUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Creates one UI per item. A component that is not a JMenuItem throws a
        // ClassCastException.
        return new RadioButtonMenuItemUI((JMenuItem) c);
    }

    public RadioButtonMenuItemUI(JMenuItem menuItem) {
        super(menuItem);
        // The null check follows super(menuItem) because Java requires the super call first.
        if (menuItem == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @Override
    protected String getPropertyPrefix() {
        return "RadioButtonMenuItem";
    }
}
