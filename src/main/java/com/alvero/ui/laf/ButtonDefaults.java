/*
 * Holds button colors and borders as public final fields of a WeakInstanceRegistry subclass. Each
 * SwitchableColor pairs a light RGB value with a darker one, and all three borders come from the
 * no-argument empty border, so none of them adds insets.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class ButtonDefaults extends WeakInstanceRegistry {
    public final SwitchableColor normalBackground = new SwitchableColor(new Color(250, 250, 250), new Color(65, 68, 70));
    public final SwitchableColor hoverBackground = new SwitchableColor(new Color(229, 228, 228), new Color(57, 61, 62));
    public final SwitchableColor pressedBackground = new SwitchableColor(new Color(193, 193, 193), new Color(55, 58, 60));
    public final Border emptyBorder = BorderFactory.createEmptyBorder();
    public final Border emptyBorderPressed = BorderFactory.createEmptyBorder();
    public final Border emptyBorderFocused = BorderFactory.createEmptyBorder();
}
