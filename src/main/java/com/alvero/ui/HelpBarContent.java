/*
 * Wraps the hints panel as the help bar content and sets its background to the theme panel colour
 * unless the system-colours look is active.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;

import javax.swing.JComponent;

class HelpBarContent extends ComponentPanel<JComponent> {

  final HelpBar helpBar;

  HelpBarContent(HelpBar helpBar, JComponent content) {
    super(content);
    this.helpBar = helpBar;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    if (LookAndFeel2.getCurrent() != LookAndFeel2.SYSTEM_COLORS) {
      setBackground(LafTheme.PANEL_BACKGROUND);
    }
  }
}
