/*
 * File chooser that, once shown, makes its look and feel's approve button the root pane's default
 * button, so that Enter confirms the selection.
 */
package com.alvero.ui;

import com.alvero.util.Log;

import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;

class DefaultButtonFileChooser extends RememberingFileChooser {

  final FileChooserDialog dialog;

  DefaultButtonFileChooser(FileChooserDialog dialog, RememberedDirectory directory) {
    super(dialog, directory);
    this.dialog = dialog;
  }

  public void addNotify() {
    super.addNotify();
    // dialog.chooser is this same chooser; FileChooserDialog's constructor assigns it before the
    // chooser is shown.
    FileChooserUI ui = this.dialog.chooser.getUI();
    JButton defaultButton = ui.getDefaultButton(this);
    if (defaultButton == null) {

      // fall back to the UI's non-public accessor of the approve button
      try {
        Class uiClass = ui.getClass();
        // getDeclaredMethod searches only the UI's own runtime class, so a method declared in a
        // superclass fails here and is logged like any other error.
        Method method = uiClass.getDeclaredMethod("getApproveButton", JFileChooser.class);
        method.setAccessible(true);
        defaultButton = (JButton)method.invoke(this.dialog.chooser.getUI(), this);
      } catch (Throwable exception) {
        Log.error(exception);
      }
    }

    if (defaultButton != null) {
      defaultButton.getRootPane().setDefaultButton(defaultButton);
    } else {
      Log.info("warning: cannot obtain defaultButton");
    }
  }
}
