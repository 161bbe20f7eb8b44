/*
 * A menu item UI for check box menu items that reuses ScaledMenuItemUI and changes only the
 * property prefix.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public final class CheckBoxMenuItemUI extends ScaledMenuItemUI {
    @SuppressWarnings("MethodOverridesStaticMethodOfSuperclass")
    public static ComponentUI createUI(final JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A component that is not a JMenuItem fails here with ClassCastException.
        return new CheckBoxMenuItemUI((JMenuItem) c);
    }

    public CheckBoxMenuItemUI(final JMenuItem c) {
        super(c);
        // This check can only follow super(c), so a null has already reached the superclass
        // constructor.
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @Override
    protected String getPropertyPrefix() {
        return "CheckBoxMenuItem";
    }
}
