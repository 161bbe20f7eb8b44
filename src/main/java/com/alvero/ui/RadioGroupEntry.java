/*
 * Holds a column heading and its components for GridLayoutUtils.createRadioGrid. That method needs
 * exactly one component per radio button, given in the same order as the buttons.
 */
package com.alvero.ui;

import com.alvero.util.ArrayUtil;

import javax.swing.JComponent;

public class RadioGroupEntry {
  final String label;
  final JComponent[] components;

  public RadioGroupEntry(String label, JComponent... components) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (components == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      this.label = label;
      this.components = ArrayUtil.copyOf(components);
    }
  }
}
