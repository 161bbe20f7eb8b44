/*
 * Holds slider sizes and colours, and installs only Slider.background into UIDefaults. Most fields
 * are package-private, readable only inside com.alvero.ui.laf. The lower, upper and tick fields at
 * the end alias earlier fields and share their SwitchableColor objects, so Java requires them to
 * stay declared after those fields.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

public final class SliderTheme extends WeakInstanceRegistry {
    final int thumbSize = 6;
    final SwitchableColor trackColor = new SwitchableColor(LafTheme.ACCENT_DARK, LafTheme.scale(LafTheme.PANEL_BACKGROUND, 1.3));
    /**
     * Both variants use LafTheme.BLUE at alpha 10 of 255, about 4% opaque.
     */
    final SwitchableColor tickColor = new SwitchableColor(LafTheme.withAlpha(LafTheme.BLUE, 10), LafTheme.withAlpha(LafTheme.BLUE, 10));
    final SwitchableColor  thumbColor = new SwitchableColor(new GrayColor(245), LafTheme.INPUT_ALT);
    final SwitchableColor focusColor = new SwitchableColor(LafTheme.withAlpha(LafTheme.BLUE, 120), LafTheme.withAlpha(LafTheme.BLUE, 100));
    public final SwitchableColor border = new SwitchableColor(LafTheme.INPUT_BG, LafTheme.DARK);
    public final SwitchableColor disabledTrack = new SwitchableColor(LafTheme.MUTED, LafTheme.TITLE_DARK);
    /**
     * The track left of the thumb is filled with the focus colour, the rest with the track colour.
     */
    final SwitchableColor lowerFill = focusColor;
    final SwitchableColor lowerBorder = focusColor;
    final SwitchableColor upperFill = trackColor;
    final SwitchableColor upperBorder = border;
    final SwitchableColor minorTick = tickColor;
    /**
     * Major ticks reuse the disabled track colour rather than tickColor.
     */
    final SwitchableColor majorTick = disabledTrack;

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("Slider.background", LafTheme.BACKGROUND);
    }
}
