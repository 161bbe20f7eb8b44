/*
 * Joins a list of texts with newlines into one StringPreference value and splits the value again
 * on every read.
 */
package com.alvero.settings;

import java.util.List;

/** A named list of texts, e.g. a combo box history, kept in the SettingsRegistry store one per line. */
public class StringArrayPreference {
  private final StringPreference text;

  public StringArrayPreference(String key) {
    this(key, new String[0]);
  }

  public StringArrayPreference(String key, String[] defaultValues) {
    this.text = new StringPreference(key, String.join("\n", defaultValues));
  }

  public String[] getValues() {
    String value = text.getValue();
    // Empty text means no entries, because split would return one empty element. Limit -1 keeps
    // trailing empty entries, so "a\n\n" gives three. An entry that contains a newline comes back
    // as two entries.
    return value.isEmpty() ? new String[0] : value.split("\n", -1);
  }

  public void setValues(List<String> values) {
    text.setValue(String.join("\n", values));
  }

  public void setValues(String[] values) {
    text.setValue(String.join("\n", values));
  }
}
