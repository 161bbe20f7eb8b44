/*
 * Builds one SelectableIcon at construction, drawing RadioButtonIcon(true) when selected and
 * RadioButtonIcon(false) otherwise. installDefaults installs that icon, with radio button colours,
 * into UIDefaults.
 */
package com.alvero.ui.laf;

import javax.swing.Icon;
import javax.swing.UIDefaults;

import com.alvero.ui.theme.WeakInstanceRegistry;

public final class RadioButtonTheme extends WeakInstanceRegistry {
    public final int iconSize = 12;
    public final Icon icon;

    public RadioButtonTheme() {
        icon = new SelectableIcon(new RadioButtonIcon(true), new RadioButtonIcon(false));
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Putting null removes any RadioButton.border from the table.
        localUIDefaults.put("RadioButton.border", null);
        localUIDefaults.put("RadioButton.background", LafTheme.BACKGROUND);
        localUIDefaults.put("RadioButton.foreground", LafTheme.LABEL.foreground);
        localUIDefaults.put("RadioButton.disabledText", LafTheme.DISABLED_TEXT);
        localUIDefaults.put("RadioButton.icon", icon);
    }
}
