/*
 * Theme colors with the dark variants of tertiary and accent swapped and their bright variants
 * kept; used to style notification close buttons.
 */
package com.alvero.n.notification;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.ThemeColors;

final class InvertedColorScheme extends ThemeColors {
  @Override
  public void initialize() {
    super.initialize();

    SwitchableColor t = tertiary;
    tertiary = new SwitchableColor(t.brightColor, accent.darkColor);
    accent = new SwitchableColor(accent.brightColor, t.darkColor);
  }
}
