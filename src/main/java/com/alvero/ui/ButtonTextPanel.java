/*
 * Pairs a history text field in the centre with an ellipsis button at the east edge that receives
 * the field; both are public so the owner can wire them up.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * History text field with a "..." button at its right; the owner adds the button's listener.
 */
public final class ButtonTextPanel extends JPanel {
  public final TextComboBox field;
  public final JButton button;

  public ButtonTextPanel(StringArrayPreference history, String initialText) {
    super(new BorderLayout());
    this.field = new TextComboBox(history, initialText);
    this.button = new EllipsisButton(this.field);
    add(this.field, BorderLayout.CENTER);
    add(this.button, BorderLayout.EAST);
  }
}
