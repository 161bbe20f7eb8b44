/*
 * Defines a light and a dark separator color, each a SwitchableColor built from two LafTheme
 * colors and held in a public final field.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import static com.alvero.ui.laf.LafTheme.ALT_COLOR;
import static com.alvero.ui.laf.LafTheme.SEPARATOR_DARK;
import static com.alvero.ui.laf.LafTheme.SEPARATOR_DARK_ALT;
import static com.alvero.ui.laf.LafTheme.SEPARATOR_LIGHT;

public final class SeparatorDefaults extends WeakInstanceRegistry {
    public final SwitchableColor lightSeparator = new SwitchableColor(SEPARATOR_LIGHT, ALT_COLOR);
    public final SwitchableColor darkSeparator = new SwitchableColor(SEPARATOR_DARK, SEPARATOR_DARK_ALT);
}
