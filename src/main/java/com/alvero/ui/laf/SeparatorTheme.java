package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

/**
 * Colours of the search bar: its background and foreground, the targets they pulse to, the
 * pattern colour with and without matches, and the separator line.
 */
public final class SeparatorTheme extends WeakInstanceRegistry {
    public final SwitchableColor activeHighlight = new SwitchableColor(new Color(255, 150, 50), new Color(109, 111, 75));
    public final SwitchableColor lineColor = LafTheme.SEPARATOR;
    public final SwitchableColor foreground = new SwitchableColor(LafTheme.MUTED, LafTheme.MUTED_DARK);
    public final SwitchableColor foregroundTarget = LafTheme.FOREGROUND;
    public final SwitchableColor inactiveHighlight = new SwitchableColor(new Color(233, 56, 44));
    public final SwitchableColor background = new SwitchableColor(Color.WHITE);
    public final SwitchableColor backgroundTarget = new SwitchableColor(inactiveHighlight);
}
