package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.StyledColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

/**
 * Danger colour pair, the default StyledColor and a text pair; nothing is installed into
 * UIDefaults.
 */
public final class DangerTheme extends WeakInstanceRegistry {
    public final SwitchableColor danger = new SwitchableColor(new Color(231, 76, 60), new Color(192, 57, 43));
    public final StyledColor style = StyledColor.DEFAULT;
    public final SwitchableColor text = new SwitchableColor(LafTheme.ACTIVE, LafTheme.SECONDARY);
}
