package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.Asserts;

/**
 * Theme action for macOS only; constructing it on any other platform fails an assertion.
 */
public final class MacNativeTheme extends ThemeAction {
  public MacNativeTheme() {
    if (!ProfilerConfig.isMacOs) Asserts.fail();
  }

  @Override
  protected LookAndFeel2 getTheme() {
    LookAndFeel2 macNativeTheme = LookAndFeel2.MAC_NATIVE;
    return macNativeTheme;
  }
}
