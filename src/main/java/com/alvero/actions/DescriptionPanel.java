package com.alvero.actions;

import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Icons;
import com.alvero.ui.OkOnlyDialog;

import javax.swing.JLabel;

/**
 * OK-only dialog showing the product logo to the left of a given form.
 */
final class DescriptionPanel extends OkOnlyDialog {
  final FormPanel2 content;

  /**
   * The logo sits in a fixed cell and the form in a cell that stretches horizontally; the
   * centred button row is set only after the content is added.
   */
  DescriptionPanel(FormPanel2 formPanel2) {
    this.content = formPanel2;
    FormBuilder formBuilder = new FormBuilder(2, 10);
    formBuilder.addFixed(new JLabel(Icons.productLogo)).insets(20, 30, 10, 0).anchor(18);
    formBuilder.addHorizontal(formPanel2).insets(20, 30, 10, 30);
    add(formBuilder.createPanel(), "Center");
    setButtonsCentered(true);
  }
}
