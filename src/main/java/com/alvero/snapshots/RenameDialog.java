/*
 * A one-field form with a labelled 30-column text field that has focus when the dialog opens.
 * Callers read the entered name from the package-visible fileNameField.
 */
package com.alvero.snapshots;

import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.SwingUtil;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * Asks for the new name of a snapshot file; the extension is kept by the caller.
 */
final class RenameDialog extends ActionDialog {
  final JTextField fileNameField = new JTextField(30);

  RenameDialog() {
    FormBuilder form = new FormBuilder(2);
    form.addFixed(SwingUtil.label("_New name:", fileNameField));
    form.addFixed(fileNameField);
    add(form.createPanel(), BorderLayout.CENTER);
    setFocusComponent(fileNameField);
  }
}
