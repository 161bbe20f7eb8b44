/*
 * Key event dispatcher that swallows keystrokes aimed at components the DialogStack reports as
 * obscured.
 */
package com.alvero.n.menu;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JRootPane;
import javax.swing.MenuSelectionManager;

final class MenuKeyDispatcher implements KeyEventDispatcher {
    final DialogStack            controller;

    MenuKeyDispatcher(final DialogStack controller) {
        this.controller = controller;
    }

    /**
	 * 
	 * @see java.awt.KeyEventDispatcher#dispatchKeyEvent(java.awt.event.KeyEvent)
	 */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        if (keyEvent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // While a Swing menu selection path is active, keys sent to a root pane are never
        // swallowed.
        if (keyEvent.getComponent() instanceof JRootPane && MenuSelectionManager.defaultManager().getSelectedPath().length > 0) return false;

        // True tells the focus manager the key is handled, so it is not dispatched further.
        return controller.isObscured(keyEvent.getComponent());
    }
}
