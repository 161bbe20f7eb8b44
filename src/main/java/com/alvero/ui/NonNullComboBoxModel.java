/*
 * Combo box model over a fixed item array.
 */
package com.alvero.ui;

import javax.swing.DefaultComboBoxModel;

// ignores attempts to clear the selection
final class NonNullComboBoxModel<T> extends DefaultComboBoxModel<T> {
  NonNullComboBoxModel(T[] items) {
    super(items);
  }

  @Override
  public void setSelectedItem(Object o) {
    // A null selection returns before the superclass call, so no change is fired and the previous
    // item stays selected.
    if (o == null) {
      return;
    }
    super.setSelectedItem(o);
  }
}
