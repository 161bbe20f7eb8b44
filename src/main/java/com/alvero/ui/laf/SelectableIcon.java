/*
 * Draws one of two icons, depending on whether the AbstractButton being painted is selected. Both
 * icons are fixed and non-null from construction. paintIcon chooses on every call from the
 * button's current state, so one instance can serve many buttons. The reported size is always the
 * selected icon's.
 */
package com.alvero.ui.laf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public final class SelectableIcon implements Icon, UIResource {
    private final Icon unselectedIcon;
    private final Icon selectedIcon;

    /**
     * The parameters come selected first, then unselected, which is the reverse of the field
     * order.
     */
    public SelectableIcon(Icon selectedIcon, Icon unselectedIcon) {
        if (selectedIcon == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (unselectedIcon == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    /**
     * Casts the component to AbstractButton, so painting on any other component throws
     * ClassCastException once the null checks pass.
     */
    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        (((AbstractButton) component).isSelected() ? selectedIcon : unselectedIcon).paintIcon(component, graphics, x,
                y);
    }

    /**
     * The unselected icon is painted at the same x and y, so it is laid out in the selected icon's
     * box.
     */
    @Override
    public int getIconWidth() {
        return selectedIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return selectedIcon.getIconHeight();
    }
}
