/*
 * GridBagConstraints built from the Anchor and Fill enums, with insets either given or all zero,
 * and no internal padding. A null enum or insets argument is rejected, and the message names that
 * argument's position.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class LayoutConstraints extends GridBagConstraints {

  public LayoutConstraints(
      int gridx,
      int gridy,
      int gridwidth,
      int gridheight,
      double weightx,
      double weighty,
      Anchor anchor,
      Fill fill,
      Insets insets) {
    super(
        gridx,
        gridy,
        gridwidth,
        gridheight,
        weightx,
        weighty,
        requireParameter(anchor, 7).value,
        requireParameter(fill, 8).code,
        requireParameter(insets, 9),
        0,
        0);
  }

  public LayoutConstraints(
      int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, Anchor anchor, Fill fill) {
    super(
        gridx,
        gridy,
        gridwidth,
        gridheight,
        weightx,
        weighty,
        requireParameter(anchor, 7).value,
        requireParameter(fill, 8).code,
        new Insets(0, 0, 0, 0),
        0,
        0);
  }

  /**
   * Returns its argument, so the check can run inside the super call, which must be the
   * constructor's first statement.
   */
  private static <T> T requireParameter(T value, int index) {
    if (value == null) throw new IllegalArgumentException("Parameter " + index + " must not be null");
    return value;
  }
}
