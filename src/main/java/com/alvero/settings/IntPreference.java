/*
 * Stores an int as decimal text in an inner StringPreference and parses it again on every read.
 */
package com.alvero.settings;

import com.alvero.util.StringUtils;

/** A named int setting kept in the SettingsRegistry store. */
public class IntPreference {
  private final StringPreference text;
  private final int defaultValue;

  public IntPreference(String key, int defaultValue) {
    this.text = new StringPreference(key, Integer.toString(defaultValue));
    this.defaultValue = defaultValue;
  }

  /** The stored value; text that is not a number reads as the default. */
  public int getValue() {
    // The value is parsed on every read, so text that is not a number, such as "abc", yields
    // defaultValue instead of throwing.
    return StringUtils.parseIntOrDefault(text.getValue(), defaultValue);
  }

  public void setValue(int value) {
    text.setValue(Integer.toString(value));
  }
}
