/*
 * Theme action that selects the dark look and feel.
 */
package com.alvero.actions;

import com.alvero.ui.laf.LookAndFeel2;

public final class DarkTheme extends ThemeAction {
  @Override
  protected LookAndFeel2 getTheme() {
    LookAndFeel2 darkTheme = LookAndFeel2.DARK;
    return darkTheme;
  }
}
