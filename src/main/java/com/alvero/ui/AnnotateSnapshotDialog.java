/*
 * Edits the annotation text stored for one snapshot file in a scrolled text area. The constructor
 * loads any existing annotation. annotate opens the dialog and then invalidates the snapshot
 * manager's entry for the file, and ok writes the normalized text back before closing.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

public final class AnnotateSnapshotDialog extends ActionDialog {

  private final File     file;
  private final JTextArea textArea;

  public AnnotateSnapshotDialog(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.file = file;
      this.textArea = SwingUtils.createDefaultTextArea();
      ContentScrollPane scrollPane = new ContentScrollPane(this.textArea);
      scrollPane.setPreferredSize(new Dimension(500, 300));
      this.add(scrollPane, "Center");
      String annotation = SnapshotAnnotations.readAnnotation(file);
      if (annotation != null) {
        this.textArea.setText(annotation);
      }

      // The text area gets the focus when the dialog is shown, and its loaded text is selected
      // unless it was registered through ActionDialog.selectAll.
      this.setFocusComponent(this.textArea);
    }
  }

  public void annotate() {
    this.prompt("Annotate Snapshot");
    // Runs after prompt returns, whether the user confirmed or cancelled.
    SnapshotManager.getInstance().invalidate(this.file);
  }

  public void ok() {
    try {
      String text = this.textArea.getText();
      SnapshotAnnotations.writeAnnotation(this.file, StringUtils.normalize(text));
    } catch (IOException exception) {
      // When the write fails, super.ok() is never reached, so no result code is set and the dialog
      // stays open.
      throw new CleanupException("Cannot write annotation to file " + FileUtils2.canonicalPath(this.file), exception);
    }

    super.ok();
  }

  /**
   * Callers open the dialog under this name too.
   */
  public final void updateDefaultButton() {
    annotate();
  }
}
