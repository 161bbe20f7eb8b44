package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.StyledColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

/**
 * Danger colour pair, the value-bar colours (text, bar, text over the bar) and a text pair;
 * nothing is installed into UIDefaults.
 */
public final class DangerTheme extends WeakInstanceRegistry {
    public final SwitchableColor danger = new SwitchableColor(new Color(231, 76, 60), new Color(192, 57, 43));
    public final StyledColor textColor = StyledColor.DEFAULT;
    public final SwitchableColor barColor = new SwitchableColor(new Color(198, 219, 246), new Color(60, 86, 120));
    public final SwitchableColor barTextColor = new SwitchableColor(LafTheme.BLACK, LafTheme.WHITE);
    public final SwitchableColor text = new SwitchableColor(LafTheme.ACTIVE, LafTheme.SECONDARY);
}
