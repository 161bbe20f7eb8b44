/*
 * Derives three palette color pairs by scaling BASE_COLOR by factors below one (0.58, 0.8, 0.7)
 * for the first variant and PANEL_BACKGROUND by factors above one (1.4, 1.30, 1.15) for the
 * second. paletteBase is the shared PALETTE_BASE.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import static com.alvero.ui.laf.LafTheme.BASE_COLOR;
import static com.alvero.ui.laf.LafTheme.PALETTE_BASE;
import static com.alvero.ui.laf.LafTheme.PANEL_BACKGROUND;
import static com.alvero.ui.laf.LafTheme.scale;

public class PaletteDefaults extends WeakInstanceRegistry {
    public final SwitchableColor paletteDarkest = new SwitchableColor(scale(BASE_COLOR, 0.58), scale(PANEL_BACKGROUND, 1.4));
    public final SwitchableColor paletteLight = new SwitchableColor(scale(BASE_COLOR, 0.8), scale(PANEL_BACKGROUND, 1.30));
    public final SwitchableColor paletteMedium = new SwitchableColor(scale(BASE_COLOR, 0.7), scale(PANEL_BACKGROUND, 1.15));
    public final SwitchableColor paletteBase = PALETTE_BASE;
}
