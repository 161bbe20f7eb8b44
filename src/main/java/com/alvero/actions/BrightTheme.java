/*
 * Theme action for the bright look and feel; constructing it on macOS fails an assertion.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.Asserts;

public final class BrightTheme extends ThemeAction {
  public BrightTheme() {
    if (ProfilerConfig.isMacOs) Asserts.fail();
  }

  @Override
  protected LookAndFeel2 getTheme() {
    LookAndFeel2 brightTheme = LookAndFeel2.BRIGHT;
    return brightTheme;
  }
}
