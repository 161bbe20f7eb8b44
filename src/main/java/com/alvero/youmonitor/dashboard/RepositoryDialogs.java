/*
 * Static dialog helpers; the private constructor keeps the class from being instantiated.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.ShortcutTextField;

import javax.swing.JFileChooser;

/**
 * Dialog helpers shared by the repository screens.
 */
public final class RepositoryDialogs {
  private RepositoryDialogs() {
  }

  /**
   * A path field whose button picks an existing repository directory.
   */
  public static ShortcutTextField createOpenButton() {
    ShortcutTextField field = new ShortcutTextField();
    field.button.addActionListener(e -> {
      FileChooserDialog dialog = new FileChooserDialog(RememberedDirectory.YM_REPOSITORY_DIR);
      dialog.setDialogTitle("Choose Repository Directory");
      // Only directories can be picked.
      dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Only a confirmed choice sets the text, to the absolute path; cancelling leaves the field
      // as it was.
      if (dialog.showOpenDialog("Choose")) {
        field.setText(dialog.getSelectedFile().getAbsolutePath());
      }
    });
    return field;
  }
}
