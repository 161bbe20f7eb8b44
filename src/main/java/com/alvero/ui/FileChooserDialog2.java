/*
 * Dialog around a file chooser that browses the given host file system view. The constructor wires
 * the chooser's approve and cancel events to ok and cancel. Callers then set the title, filters
 * and selection mode, show the dialog through confirmOpen, confirmApprove or confirmSave, each
 * true when the result code is 0, and finally read the selection through chosenFile or getPath. On
 * macOS a save goes through the chooser's own save dialog, and the saving flag then mutes chooser
 * events.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.j.sftp.SftpFileSystemView;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.StringUtils;

import java.io.File;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class FileChooserDialog2 extends ActionsDialog {
  public FileChooserDialog2(SftpFileSystemView host) {
    if (host == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.host = host;

    addActionList(Collections.emptyList());

    chooser = new ApproveButtonFileChooser(this);

    // Folder creation is turned off only when the UI is a BasicFileChooserUI; other UIs keep their
    // own behaviour.
    if (chooser.getUI() instanceof BasicFileChooserUI) {
      ((BasicFileChooserUI) chooser.getUI()).getNewFolderAction().setEnabled(false);
    }

    if (ProfilerConfig.isMacOs) {
      MacSupport.allowBundleTraversal(chooser);
    }

    add(chooser, "Center");
    chooser.addActionListener(
        event -> {
          if (saving) return;
          String actionCommand = event.getActionCommand();

          // These are the action commands JFileChooser fires for its approve and cancel buttons.
          if ("ApproveSelection".equals(actionCommand)) {
            ok();
          } else if ("CancelSelection".equals(actionCommand)) {
            cancel();
          }
        });
  }

  final SftpFileSystemView host;
  final ChooserPanel chooser;

  public final JFileChooser getFileChooser() {
    if (chooser == null) throw new IllegalStateException("Method must not return null");
    return chooser;
  }

  public final void applyTitle(String title) {
    chooser.setDialogTitle(title);
  }

  public final void resetFilters() {
    chooser.useDirectoriesOnly();
  }

  public final void setFilters(FileFilter... filters) {
    if (filters == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only the accept-all filter is dropped; filters added earlier stay choosable alongside the
    // new ones.
    chooser.setAcceptAllFileFilterUsed(false);

    for (FileFilter filter : filters) chooser.addChoosableFileFilter(filter);

    // The first argument becomes the active filter, so an empty array fails here with
    // ArrayIndexOutOfBoundsException.
    setFilter(filters[0]);
  }

  public void setFilter(FileFilter filter) {
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    chooser.setFileFilter(filter);
  }

  public final void setSelectionMode(int mode) {
    chooser.setFileSelectionMode(mode);
  }

  public final boolean confirmOpen() {
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    // The dialog counts as confirmed only when prompt returns result code 0.
    return prompt(chooser.getDialogTitle()).getResultCode() == 0;
  }

  public final boolean confirmApprove(String actionTitle) {
    return showDialog(actionTitle, JFileChooser.OPEN_DIALOG) == 0;
  }

  public final boolean confirmSave(String actionTitle) {
    return showDialog(actionTitle, JFileChooser.SAVE_DIALOG) == 0;
  }

  public final File chosenFile() {
    File file = chooser.getSelectedFile();
    if (file == null) throw new IllegalStateException("Method must not return null");
    return file;
  }

  public final String getPath(boolean dosStyle) {
    String filePath = chosenFile().getAbsolutePath();

    if (dosStyle) {
      // With dosStyle, "/tmp/snap" becomes "\tmp\snap" before appendIfMissing is given a
      // backslash.
      String normalizedPath = filePath.replace('/', '\\');
      String str = StringUtils.appendIfMissing(normalizedPath, "\\");

      if (str == null) throw new IllegalStateException("Method must not return null");
      return str;
    }

    if (filePath == null) throw new IllegalStateException("Method must not return null");
    return filePath;
  }

  private int showDialog(String actionTitle, int shownBehaviour) {
    if (actionTitle == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // On macOS the chooser keeps its standard dialog type and button text; elsewhere the custom
    // type puts actionTitle on the approve button.
    if (ProfilerConfig.isMacOs) {
      chooser.setDialogType(shownBehaviour);
    } else {
      chooser.setApproveButtonText(actionTitle);
      chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    }
    if (ProfilerConfig.isMacOs && shownBehaviour == JFileChooser.SAVE_DIALOG) {
      // the native save dialog reports its result directly; chooser events are ignored from now on
      saving = true;
      AppFrame frame = MainFrameManager.getInstance().getMainFrame();
      // JFileChooser.showSaveDialog returns APPROVE_OPTION, which is 0, on approval, so its result
      // fits the callers' == 0 checks.
      return chooser.showSaveDialog(frame);
    }
    return (prompt(chooser.getDialogTitle()).getResultCode());
  }

  private boolean saving;

  /**
   * Callers reach the chooser under this name too.
   */
  public final JFileChooser updateDefaultButton() {
    return getFileChooser();
  }
}
