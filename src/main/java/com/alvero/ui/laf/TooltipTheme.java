/*
 * Holds one tooltip background colour with two fixed RGB variants.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

public final class TooltipTheme extends WeakInstanceRegistry {
    public final SwitchableColor background = new SwitchableColor(new Color(212, 236, 241), new Color(97, 99, 67));
}
