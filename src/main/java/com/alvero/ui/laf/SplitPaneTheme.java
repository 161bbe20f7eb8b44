/*
 * Holds one two-variant divider colour for split panes.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

public final class SplitPaneTheme extends WeakInstanceRegistry {
    public final SwitchableColor divider = new SwitchableColor(LafTheme.MUTED, LafTheme.DARK);
}
