/*
 * Writes LafTheme.BACKGROUND as Panel.background into the given UIDefaults and throws
 * IllegalArgumentException on null. Only the constructor taking a ThemeStateFactory is reachable
 * from outside the class.
 */
package com.alvero.ui.laf;

import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

final class PanelDefaultsTheme extends WeakInstanceRegistry {
    private PanelDefaultsTheme() {
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("Panel.background", LafTheme.BACKGROUND);
    }

    // Accessor constructor; the argument is ignored.
    public PanelDefaultsTheme(ThemeStateFactory factory) {
        this();
    }
}
