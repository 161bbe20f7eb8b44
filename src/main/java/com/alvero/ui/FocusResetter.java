/*
 * Starts a one-shot Swing timer that resets keyboard focus state one second later, unless a menu
 * path is selected at that moment. The reset clears the global focus owner. It then uses
 * reflection on private KeyboardFocusManager fields to drop a permanent focus owner that is no
 * longer showing, and to drop the static pending focus owner. Finally it clears the global owner
 * again. Exceptions from either reflective step are swallowed, so a failed step leaves that field
 * as it was.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.Field;

import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

public final class FocusResetter {
    public static void scheduleFocusReset() {
        final Timer resumeFocusTimer = new Timer(1000, e -> {
            // An empty selected path means no menu is open; while a menu is being navigated, no
            // reset happens.
            if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
                resetFocusOwner();
            }
        });
        // Without this, the timer would repeat every second; here each scheduleFocusReset call
        // checks and resets once.
        resumeFocusTimer.setRepeats(false);
        resumeFocusTimer.start();
    }

    private static void resetFocusOwner() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        try {
            final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            final Component permanentFocusOwner = fm.getPermanentFocusOwner();
            if (permanentFocusOwner != null && !permanentFocusOwner.isShowing()) {
                // drop a permanent focus owner that is no longer showing
                final Field permanentFocusOwnerField = KeyboardFocusManager.class.getDeclaredField("permanentFocusOwner");
                permanentFocusOwnerField.setAccessible(true);
                permanentFocusOwnerField.set(fm, null);
            }
        } catch (Exception ignored) {}
        // clear the static pending focus owner
        try {
            // The field is static, so set is given null as the target instance.
            final Field newFocusOwnerField = KeyboardFocusManager.class.getDeclaredField("newFocusOwner");
            newFocusOwnerField.setAccessible(true);
            newFocusOwnerField.set(null, null);
        } catch (Exception ignored) {}
        // Cleared again after the field changes, so the manager ends with no global focus owner.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }
}
