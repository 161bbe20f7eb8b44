/*
 * Selection theme for the license strip's hyperlink. Under the dark look-and-feel it replaces the
 * dark variants of the selected background and the active color with the banner severity's dark
 * foreground. The bright selected background is kept.
 */
package com.alvero.n.menu;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.theme.SelectionTheme;

import java.awt.Color;

class DarkHyperlinkStyle extends SelectionTheme {
  final LicenseBanner banner;

  DarkHyperlinkStyle(LicenseBanner banner) {
    super();
    this.banner = banner;
  }

  @Override
  public void initialize() {
    super.initialize();
    if (LookAndFeel2.getCurrent() == LookAndFeel2.DARK) {
      Color severityForeground = banner.severity.getForeground().darkColor;
      selectedBackground = new SwitchableColor(selectedBackground.brightColor, severityForeground);
      activeColor = new SwitchableColor(selectedBackground, severityForeground);
      systemColors = true;
    }
  }
}
