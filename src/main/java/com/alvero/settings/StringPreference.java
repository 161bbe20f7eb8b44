/*
 * Reads and writes one text setting through the static SettingsRegistry store under the key fixed
 * at construction, and answers the constructor's default whenever the store holds nothing for that
 * key.
 */
package com.alvero.settings;

/** A named text setting kept in the SettingsRegistry store. */
public class StringPreference {
  private final String key;
  private final String defaultValue;

  public StringPreference(String key) {
    this(key, "");
  }

  public StringPreference(String key, String defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public String getValue() {
    String value = SettingsRegistry.get(key);
    return value == null ? defaultValue : value;
  }

  public void setValue(String value) {
    SettingsRegistry.put(key, value);
  }
}
