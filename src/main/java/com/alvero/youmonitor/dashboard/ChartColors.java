package com.alvero.youmonitor.dashboard;

import com.alvero.ui.SwitchableColor;

import java.awt.Color;

/**
 * Fixed chart palette. Each entry passes the same RGB to both SwitchableColor arguments, so its
 * shade does not vary between them.
 */
public final class ChartColors {
    public static final SwitchableColor RED = new SwitchableColor(new Color(239, 83, 80), new Color(239, 83, 80));
    public static final SwitchableColor ORANGE = new SwitchableColor(new Color(252, 149, 55), new Color(252, 149, 55));

    public static final SwitchableColor MINT = new SwitchableColor(new Color(0, 218, 157), new Color(0, 218, 157));
    public static final SwitchableColor GREEN = new SwitchableColor(new Color(76, 175, 80), new Color(76, 175, 80));

    public static final SwitchableColor BLUE = new SwitchableColor(new Color(41, 182, 246), new Color(41, 182, 246));
    public static final SwitchableColor TEAL = new SwitchableColor(new Color(0, 133, 148), new Color(0, 133, 148));
}
