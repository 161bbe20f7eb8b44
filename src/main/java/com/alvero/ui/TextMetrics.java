/*
 * Immutable pixel measurements of the label font: cap height, full line height and the width of
 * one space, each required to be positive.
 */
package com.alvero.ui;

import com.alvero.util.UnexpectedValueException;

public final class TextMetrics {

  /**
   * Read by Fonts.getCapHeight; Spacing reads the other two fields.
   */
  public final int capHeight;
  public final int lineHeight;
  public final int spaceWidth;

  public TextMetrics(int capHeight, int lineHeight, int spaceWidth) {
    if (capHeight <= 0) throw new UnexpectedValueException(capHeight);
    if (lineHeight <= 0) throw new UnexpectedValueException(lineHeight);
    if (spaceWidth <= 0) throw new UnexpectedValueException(spaceWidth);
    this.capHeight = capHeight;
    this.lineHeight = lineHeight;
    this.spaceWidth = spaceWidth;
  }
}
