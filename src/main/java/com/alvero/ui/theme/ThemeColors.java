/*
 * Theme with four switchable colors, each built in initialize from a base and an alternative
 * LafTheme color. Because initialize runs during construction, the fields are set before the
 * getters can be called.
 */
package com.alvero.ui.theme;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.laf.LafTheme;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThemeColors extends WeakInstanceRegistry {
  protected SwitchableColor primary;
  public SwitchableColor secondary;
  public SwitchableColor tertiary;
  public SwitchableColor accent;

  @NotNull public final SwitchableColor getPrimary() {
    return primary;
  }

  @NotNull public final SwitchableColor getSecondary() {
    return secondary;
  }

  @Nullable public final SwitchableColor getTertiary() {
    return tertiary;
  }

  @NotNull public final SwitchableColor getAccent() {
    return accent;
  }

  @Override public void initialize() {
    // super.initialize runs first, and reset rebuilds all four colors.
    super.initialize();
    primary = new SwitchableColor(LafTheme.baseColor, LafTheme.primaryAlt);
    secondary = new SwitchableColor(LafTheme.secondaryBase, LafTheme.baseColor);
    tertiary = new SwitchableColor(LafTheme.baseColor, LafTheme.tertiaryAlt);
    accent = new SwitchableColor(LafTheme.accentBase, LafTheme.accentAlt);
  }
}
