/*
 * Puts a remembering file chooser in the body of a dialog that has no button row of its own. The
 * chooser's approve and cancel commands are routed to ok() and cancel(), which close the dialog
 * with result code 0 or -1, and the show methods return whether the result was 0. On macOS a save
 * request opens the chooser's own save dialog instead, and this routing is switched off. The
 * filter and mode methods forward straight to the chooser.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooserDialog extends ActionsDialog {

  final RememberingFileChooser chooser;
  private boolean              usingSaveDialog;

  public FileChooserDialog(RememberedDirectory directory) {
    if (directory == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // An empty action list meets ActionDialog's setActions requirement without adding buttons,
      // and it clears the default action, so the chooser's buttons are the only ones.
      this.addActionList(Collections.emptyList());
      this.chooser = new DefaultButtonFileChooser(this, directory);
      this.add(this.chooser, "Center");
      this.chooser.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // the native save dialog is closed by the chooser itself
          if (FileChooserDialog.this.usingSaveDialog) {
            ;
          } else {
            String command = event.getActionCommand();
            // ApproveSelection and CancelSelection are the commands JFileChooser fires for its
            // approve and cancel buttons.
            if ("ApproveSelection".equals(command)) {
              FileChooserDialog.this.ok();
              return;
            } else {
              if ("CancelSelection".equals(command)) {
                FileChooserDialog.this.cancel();
              }

            }
          }
        }
      });
    }
  }

  public final JFileChooser getFileChooser() {
    RememberingFileChooser fileChooser = this.chooser;
    if (fileChooser == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return fileChooser;
    }
  }

  public final void setDialogTitle(String title) {
    this.chooser.setDialogTitle(title);
  }

  /**
   * Leaves only the directory filter in place and switches to directory-only selection.
   */
  public final void resetFilters() {
    this.chooser.resetFilters();
  }

  /**
   * Replaces the accept-all filter with the given filters and selects the first. At least one
   * filter is needed, because filters[0] is read even for an empty array.
   */
  public final void setFileFilters(FileFilter... filters) {
    if (filters == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.chooser.setAcceptAllFileFilterUsed(false);
      int count = filters.length;

      for(int index = 0; index < count; index++) {
        FileFilter filter = filters[index];
        this.chooser.addChoosableFileFilter(filter);
      }

      this.setFileFilter(filters[0]);
    }
  }

  public void setFileFilter(FileFilter filter) {
    if (filter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.chooser.setFileFilter(filter);
    }
  }

  /**
   * resetFilters forces DIRECTORIES_ONLY, so call this after it when files should be selectable.
   */
  public final void setFileSelectionMode(int mode) {
    this.chooser.setFileSelectionMode(mode);
  }

  public final boolean showDefaultDialog() {
    this.chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    // prompt rejects a null title, so the chooser's title must be set first. Returns true only for
    // result code 0, which the approve command sets.
    return this.prompt(this.chooser.getDialogTitle()).getValue() == 0;
  }

  public final boolean showOpenDialog(String approveText) {
    // Both show methods report true only for code 0: OK_RESULT when the dialog goes through
    // prompt, APPROVE_OPTION on the macOS save path.
    return this.showDialogOfType(approveText, JFileChooser.OPEN_DIALOG) == 0;
  }

  public final boolean showSaveDialog(String approveText) {
    return this.showDialogOfType(approveText, JFileChooser.SAVE_DIALOG) == 0;
  }

  /**
   * Off macOS the custom type carries approveText, which macOS ignores. The native save path
   * returns APPROVE_OPTION, 0, equal to OK_RESULT, so callers test both against 0.
   */
  private int showDialogOfType(String approveText, int dialogType) {
    if (approveText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (ProfilerConfig.isMacOs) {
        this.chooser.setDialogType(dialogType);
      } else {
        this.chooser.setApproveButtonText(approveText);
        this.chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
      }

      if (ProfilerConfig.isMacOs && dialogType == JFileChooser.SAVE_DIALOG) {
        // From here on the command listener above ignores approve and cancel commands.
        this.usingSaveDialog = true;
        AppFrame frame = MainFrameManager.getInstance().getMainFrame();
        return this.chooser.showSaveDialog(frame);
      } else {
        return this.prompt(this.chooser.getDialogTitle()).getValue();
      }
    }
  }

  /**
   * The chooser's current selection, or null when nothing is selected.
   */
  public final File getSelectedFile() {
    return this.chooser.getSelectedFile();
  }

  /**
   * Callers reach the chooser under this name too.
   */
  public final JFileChooser updateDefaultButton() {
    return getFileChooser();
  }
}
