/*
 * Record-like holder tying a menu item's component to its event pane, floating window and button,
 * all in final fields.
 */
package com.alvero.n.menu;

import com.alvero.ui.FloatingWindow;

import java.awt.Component;

import javax.swing.JButton;

final class MenuItemHolder {
    public final Component                            component;
    public final MenuEventPane                        eventPane;
    public final FloatingWindow                       context;
    /**
     * May be null, unlike the other three fields, so check it before use.
     */
    public final JButton                              button;

    /**
     * The first three arguments are required and rejected with IllegalArgumentException when null.
     */
    public MenuItemHolder(final Component component, final MenuEventPane eventPane, final FloatingWindow context, final JButton button) {
        if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (eventPane == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        this.component = component;
        this.eventPane = eventPane;
        this.context = context;
        this.button = button;
    }
}
