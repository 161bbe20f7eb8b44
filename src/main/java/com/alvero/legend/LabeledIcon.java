/*
 * Immutable pair of text and icon, both required, that IconEntryPainter draws as one list entry.
 */
package com.alvero.legend;

import javax.swing.Icon;

// иконка вместе с текстом
final class LabeledIcon {
  final String text;
  final Icon icon;

  public LabeledIcon(String text, Icon icon) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.text = text;
    this.icon = icon;
  }
}
