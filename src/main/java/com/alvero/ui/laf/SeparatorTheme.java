package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

/**
 * Separator colour set. muted and foregroundStyle reference LafTheme's instances rather than
 * creating new ones.
 */
public final class SeparatorTheme extends WeakInstanceRegistry {
    public final SwitchableColor accent = new SwitchableColor(new Color(255, 150, 50), new Color(109, 111, 75));
    public final SwitchableColor muted = LafTheme.SEPARATOR_STYLE.color;
    public final SwitchableColor secondary = new SwitchableColor(LafTheme.MUTED, LafTheme.MUTED_DARK);
    public final SwitchableColor foregroundStyle= LafTheme.FOREGROUND;
    public final SwitchableColor danger = new SwitchableColor(new Color(233, 56, 44));
    public final SwitchableColor white = new SwitchableColor(Color.WHITE);
    public final SwitchableColor dangerCopy = new SwitchableColor(danger);
}
