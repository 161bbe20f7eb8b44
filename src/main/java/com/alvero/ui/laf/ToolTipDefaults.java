/*
 * Installs tooltip colors and the tooltip border into UIDefaults. It uses static color pairs and
 * one empty border shared by the active and inactive keys, so an inactive tooltip looks the same
 * as an active one.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.border.Border;

import static com.alvero.ui.laf.LafTheme.CONTRAST_BASE;
import static com.alvero.ui.laf.LafTheme.TEXT_FOREGROUND;
import static com.alvero.ui.laf.LafTheme.TOOLTIP_LIGHT;
import static com.alvero.ui.laf.LafTheme.TOOLTIP;

final class ToolTipDefaults extends WeakInstanceRegistry {
    /**
     * Static, so every instance and every install puts in the same pair objects.
     */
    public final static SwitchableColor tooltipBackground = new SwitchableColor(
            TOOLTIP_LIGHT, TOOLTIP.background);
    public final static SwitchableColor tooltipForeground = new SwitchableColor(
            CONTRAST_BASE, TEXT_FOREGROUND);
    ToolTipDefaults() {
    }

    @Override
    public void installDefaults(UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        defaults.put("ToolTip.background", tooltipBackground);
        defaults.put("ToolTip.backgroundInactive", tooltipBackground);
        defaults.put("ToolTip.hideAccelerator", Boolean.TRUE);
        defaults.put("ToolTip.foreground", tooltipForeground);
        defaults.put("ToolTip.foregroundInactive", tooltipForeground);
        // The insets are top 3, left 5, bottom 5 and right 3, and this one border object serves
        // both border keys.
        final Border toolTipBorder = BorderFactory.createEmptyBorder(3, 5, 5, 3);
        defaults.put("ToolTip.border", toolTipBorder);
        defaults.put("ToolTip.borderInactive", toolTipBorder);
    }
}
