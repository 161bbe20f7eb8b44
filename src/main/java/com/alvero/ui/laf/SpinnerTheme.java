/*
 * Holds the spinner arrow colours, set in the constructor, and installs the spinner background,
 * editor border flag and border entries into UIDefaults.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

final class SpinnerTheme extends WeakInstanceRegistry {
    public final SwitchableColor icon;
    public final SwitchableColor hoverIcon;

    public SpinnerTheme() {
        icon = new SwitchableColor(LafTheme.ICON_LIGHT, LafTheme.MID);
        hoverIcon = new SwitchableColor(LafTheme.LIGHT, LafTheme.MUTED);
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("Spinner.background", LafTheme.BACKGROUND);
        // The boolean is autoboxed. The null on the next line removes any Spinner.border from the
        // table.
        localUIDefaults.put("Spinner.editorBorderPainted", true);
        localUIDefaults.put("Spinner.border", null);
    }
}
