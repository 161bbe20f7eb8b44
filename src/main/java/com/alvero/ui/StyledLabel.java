/*
 * JLabel that applies the label font and the theme foreground on every look-and-feel update.
 * updateUI replaces the foreground only while it is still a ColorUIResource, so a colour a caller
 * set explicitly survives theme switches.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;

public class StyledLabel extends JLabel {
  public StyledLabel() {
    this("");
  }

  public StyledLabel(final String text) {
    this(text, null);
    // The check comes after delegation because this(...) must be the first statement; the
    // two-argument constructor already rejects null.
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public StyledLabel(final String text, Icon i) {
    super(text, i, SwingConstants.LEADING);

    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public void updateUI() {
    super.updateUI();
    setFont(Fonts.deriveLabelFont(FlagSet.FIRST_TRUE));
    if (getForeground() instanceof ColorUIResource) {
      setForeground(LafTheme.LABEL.foreground);
    }
  }
}
