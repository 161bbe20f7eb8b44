/*
 * Writes a new RoundedScrollBorder as ScrollPane.border into the given UIDefaults, throwing
 * IllegalArgumentException on null. The no-argument constructor is private, so outside code uses
 * the ThemeStateFactory constructor.
 */
package com.alvero.ui.laf;

import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

final class ScrollPaneTheme extends WeakInstanceRegistry {
    private ScrollPaneTheme() {
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("ScrollPane.border", new RoundedScrollBorder());
    }

    // Accessor constructor; the argument is ignored.
    public ScrollPaneTheme(ThemeStateFactory factory) {
        this();
    }
}
