/*
 * Theme action for the system-colors look and feel; constructing it on macOS fails an assertion.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.Asserts;

public final class SystemColorsTheme extends ThemeAction {
  public SystemColorsTheme() {
    if (ProfilerConfig.isMacOs) Asserts.fail();
  }

  @Override
  protected LookAndFeel2 getTheme() {
    LookAndFeel2 systemColorsTheme = LookAndFeel2.SYSTEM_COLORS;
    return systemColorsTheme;
  }
}
