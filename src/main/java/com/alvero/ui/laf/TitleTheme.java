/*
 * Holds one title colour that switches between LafTheme.TITLE_LIGHT and LafTheme.TITLE_DARK.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.plaf.ColorUIResource;

public final class TitleTheme extends WeakInstanceRegistry {
    public final ColorUIResource titleColor = new SwitchableColor(LafTheme.TITLE_LIGHT, LafTheme.TITLE_DARK);
}
