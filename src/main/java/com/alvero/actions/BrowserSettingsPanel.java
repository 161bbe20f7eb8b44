/*
 * Builds the browser-and-URL form that SilverlightPanel embeds: a labelled executable path field
 * with a file chooser button, then a labelled URL combo box, stacked in four grid rows. Both
 * inputs draw their history from the owner's preferences, executables for the path and arguments
 * for the URL. SilverlightPanel.ok reads executablePath.field and urlField directly to build the
 * launch command line.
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

final class BrowserSettingsPanel extends JPanel
{
  final ButtonTextPanel executablePath;
  final TextComboBox  urlField;
  final SilverlightPanel   owner;


  public BrowserSettingsPanel (SilverlightPanel owner)
  {
    super(new GridBagLayout());
    this.owner = owner;
    this.executablePath = new ButtonTextPanel(owner.executables, null);
    this.add(SwingUtil.label("Path to the browser _executable:", this.executablePath.field), new LayoutConstraints(0, 0, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    // Only the width is fixed at 550; the height comes from the component's own preferred size, so
    // the row keeps its natural height.
    this.executablePath.setPreferredSize(new Dimension(550, this.executablePath.getPreferredSize().height));
    // Choosing a file replaces the field text with its canonical path; cancelling leaves the text
    // unchanged.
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
    this.urlField = new TextComboBox(owner.arguments, null);
    this.urlField.setPreferredSize(new Dimension(550, this.urlField.getPreferredSize().height));
    this.add(SwingUtil.label("Silverlight application _URL to open in the browser:", this.urlField), new LayoutConstraints(0, 2, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    this.add(this.urlField, new LayoutConstraints(0, 3, 2, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));
  }
}
