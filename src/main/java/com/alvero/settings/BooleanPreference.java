/*
 * Stores a boolean as the text "true" or "false" in an inner StringPreference. It can bind the
 * value to a Swing check box: the box starts from the stored value, and every click writes the
 * box's state back.
 */
package com.alvero.settings;

import java.util.function.Consumer;

import javax.swing.JCheckBox;

/** A named on/off setting kept in the SettingsRegistry store. */
public class BooleanPreference {
  private final StringPreference text;
  private final boolean defaultValue;

  public BooleanPreference(String key, boolean defaultValue) {
    this.text = new StringPreference(key, Boolean.toString(defaultValue));
    this.defaultValue = defaultValue;
  }

  /** The stored value; text other than "true" or "false" reads as the default. */
  public boolean getValue() {
    String value = text.getValue();
    // && binds tighter than ||, so "true" gives true, "false" gives false, and anything else, such
    // as "yes" or null, gives defaultValue.
    return "true".equals(value) || !"false".equals(value) && defaultValue;
  }

  public void setValue(boolean value) {
    text.setValue(Boolean.toString(value));
  }

  /** Shows the value in the check box and stores each change of it. */
  public JCheckBox bindCheckBox(JCheckBox box) {
    return bindCheckBox(box, checked -> { });
  }

  /** Shows the value in the check box; each change is stored, then passed to the listener. */
  public JCheckBox bindCheckBox(JCheckBox box, Consumer<Boolean> listener) {
    box.setSelected(getValue());
    // isSelected is read after the click has toggled the box, so both the store and the listener
    // get the new state.
    box.addActionListener(e -> {
      setValue(box.isSelected());
      listener.accept(box.isSelected());
    });
    return box;
  }
}
