/*
 * Both constructors end in JComboBox's model constructor; an item array is first turned into a
 * model by SwingUtils.createComboBoxModel.
 */
package com.alvero.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose selection is read back with its item type.
 */
public class ItemComboBox<T> extends JComboBox<T> {
  public ItemComboBox(ComboBoxModel<T> model) {
    super(model);
  }

  public ItemComboBox(T[] items) {
    this(SwingUtils.createComboBoxModel(items));
  }

  /**
   * The unchecked cast is not verified at runtime; with no selection the result is null.
   */
  @SuppressWarnings("unchecked")
  public final T getSelectedValue() {
    return (T) getSelectedItem();
  }
}
