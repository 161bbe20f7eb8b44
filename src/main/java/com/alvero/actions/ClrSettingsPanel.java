/*
 * Lays out the three launch inputs of ClrProfilePanel in six grid rows, each label on its own row
 * above a field that spans two columns and stretches horizontally. The executable and
 * working-directory fields each carry a chooser button whose result is written back as a canonical
 * path; the arguments box is a plain combo box. Field histories come from the owner's preferences,
 * so the owner must create them before this constructor runs. The owner's ok method then reads the
 * three fields directly.
 */
package com.alvero.actions;

import com.alvero.ui.Anchor;
import com.alvero.ui.ButtonTextPanel;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TextComboBox;
import com.alvero.util.FileUtils2;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

final class ClrSettingsPanel extends JPanel
{
  final ButtonTextPanel  executablePath;
  final TextComboBox     argumentsField;
  final ButtonTextPanel  workingDirField;
  final ClrProfilePanel owner;

  public ClrSettingsPanel (ClrProfilePanel owner)
  {
    super(new GridBagLayout());
    this.owner = owner;
    // owner.executable supplies the initial path: null for the standalone action, the demo
    // executable for profileSample.
    this.executablePath = new ButtonTextPanel(owner.executables, owner.executable);
    this.add(SwingUtil.label("Path to program _executable:", this.executablePath.field), new LayoutConstraints(0, 0, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    this.executablePath.setPreferredSize(new Dimension(550, this.executablePath.getPreferredSize().height));
    // The filter shows directories as well as .exe files so the user can still navigate; both
    // choosers here use RememberedDirectory.OTHER_DIR.
    this.executablePath.button.addActionListener((ce) -> {
      FileChooserDialog d = new FileChooserDialog(RememberedDirectory.OTHER_DIR);
      d.setDialogTitle("Choose Executable to Profile");
      d.setFileFilters(new FileFilter[]{new ExecutableFileFilter(this)});
      if (d.showOpenDialog("Choose")) {
        String fileName = FileUtils2.canonicalPath(d.getSelectedFile());
        executablePath.field.setText(fileName);
      }

    });
    this.add(this.executablePath, new LayoutConstraints(0, 1, 2, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
    this.argumentsField = new TextComboBox(owner.arguments, null);
    this.add(SwingUtil.label("Progra_m arguments:", this.argumentsField), new LayoutConstraints(0, 2, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    this.argumentsField.setPreferredSize(new Dimension(550, this.argumentsField.getPreferredSize().height));
    this.add(this.argumentsField, new LayoutConstraints(0, 3, 2, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
    this.workingDirField = new ButtonTextPanel(owner.workingDirs, null);
    this.add(SwingUtil.label("_Working directory:", this.workingDirField.field), new LayoutConstraints(0, 4, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    this.workingDirField.setPreferredSize(new Dimension(550, this.workingDirField.getPreferredSize().height));
    // Unlike the executable chooser, no file filter is set here; ClrProfilePanel.ok later checks
    // that the chosen directory exists.
    this.workingDirField.button.addActionListener((e) -> {
      FileChooserDialog d = new FileChooserDialog(RememberedDirectory.OTHER_DIR);
      d.setDialogTitle("Choose Application Working Directory");
      d.setFileSelectionMode(1);
      if (d.showOpenDialog("Choose")) {
        String fileName = FileUtils2.canonicalPath(d.getSelectedFile());
        workingDirField.field.setText(fileName);
      }

    });
    this.add(this.workingDirField, new LayoutConstraints(0, 5, 2, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
  }
}
