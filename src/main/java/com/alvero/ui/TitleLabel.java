/*
 * Title bar label that reapplies the menu text colour and a derived label font after each
 * updateUI, so a look-and-feel change does not reset them.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;

import javax.swing.JLabel;

class TitleLabel extends JLabel {
  TitleLabel(WindowResizer frame, String title, FloatingWindow window) {
    super(title);
    this.frame = frame;
    this.window = window;
  }

  final FloatingWindow window;
  final WindowResizer frame;

  @Override
  public void updateUI() {
    super.updateUI();

    setForeground(LafTheme.MENU_DEFAULTS.textColor);
    setFont(Fonts.deriveStyled(Fonts.getLabelFont(), FlagSet.FIRST_TRUE.plus(2)));
  }
}
