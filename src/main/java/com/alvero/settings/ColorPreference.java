/*
 * Keeps a Color as its packed ARGB int in an IntPreference and builds a new Color from it on every
 * read.
 */
package com.alvero.settings;

import java.awt.Color;

/** A named color setting kept in the SettingsRegistry store as its RGB number. */
public class ColorPreference {
  private final IntPreference rgb;

  public ColorPreference(String key, Color defaultValue) {
    this.rgb = new IntPreference(key, defaultValue.getRGB());
  }

  public Color getValue() {
    // Passing true for hasalpha keeps the alpha byte, so a translucent color survives the round
    // trip through the store.
    return new Color(rgb.getValue(), true);
  }

  public void setValue(Color color) {
    rgb.setValue(color.getRGB());
  }
}
