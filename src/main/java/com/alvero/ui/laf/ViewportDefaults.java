/*
 * Installs the shared BACKGROUND color as the default viewport background; the package-private
 * constructor keeps creation inside this package.
 */
package com.alvero.ui.laf;

import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

import static com.alvero.ui.laf.LafTheme.BACKGROUND;

final class ViewportDefaults extends WeakInstanceRegistry {
    ViewportDefaults() {
    }

    @Override
    public void installDefaults(final UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        defaults.put("Viewport.background", BACKGROUND);
    }
}
