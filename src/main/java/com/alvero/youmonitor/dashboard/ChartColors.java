/*
 * Shared color constants for the dashboard charts, each a SwitchableColor built from two Color
 * values, plus one chart theme instance. RED, ORANGE, MINT, GREEN, BLUE and TEAL pass the same
 * value twice, so they look identical whichever variant is used. The SERIES colors and CYAN pass a
 * darker first value and a lighter second one.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.SwitchableColor;

import com.alvero.ui.theme.chart.ChartTheme;

import java.awt.Color;

public final class ChartColors {
    public static final SwitchableColor RED = new SwitchableColor(new Color(239, 83, 80), new Color(239, 83, 80));
    public static final SwitchableColor ORANGE = new SwitchableColor(new Color(252, 149, 55), new Color(252, 149, 55));

    public static final SwitchableColor MINT = new SwitchableColor(new Color(0, 218, 157), new Color(0, 218, 157));
    public static final SwitchableColor GREEN = new SwitchableColor(new Color(76, 175, 80), new Color(76, 175, 80));

    public static final SwitchableColor BLUE = new SwitchableColor(new Color(41, 182, 246), new Color(41, 182, 246));
    public static final SwitchableColor TEAL = new SwitchableColor(new Color(0, 133, 148), new Color(0, 133, 148));

    // Curve colors of the telemetry charts, and the theme of their overlays.
    public static final SwitchableColor SERIES_1 = new SwitchableColor(new Color(25, 153, 207), new Color(79, 195, 247));
    public static final SwitchableColor SERIES_2 = new SwitchableColor(new Color(76, 175, 80), new Color(129, 199, 132));
    public static final SwitchableColor SERIES_3 = new SwitchableColor(new Color(239, 126, 12), new Color(255, 167, 38));
    public static final SwitchableColor SERIES_4 = new SwitchableColor(new Color(207, 54, 109), new Color(240, 98, 146));
    public static final SwitchableColor CYAN = new SwitchableColor(new Color(0, 187, 230), new Color(93, 211, 232));
    /**
     * A single static theme object, shared by every caller that reads this field.
     */
    public static final ChartTheme CHART_THEME = new ChartTheme();
}
