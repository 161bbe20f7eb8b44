/*
 * Enabled while at least one snapshot is selected. After confirmation it deletes each file, along
 * with its index file and dominator file when those exist, and refreshes the list once at the end.
 */
package com.alvero.snapshots;

import com.alvero.heap.model.DominatorRunner;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Deletes the selected snapshot files, with their index and dominator files, after asking.
 */
final class DeleteAction extends ActionItem<UiContext> {
  private final SnapshotListPanel panel;

  DeleteAction(SnapshotListPanel panel) {
    this.panel = panel;
    setNameAndMnemonic("_Delete...");
  }

  @Override
  public void updateEnabled(@Nonnull UiContext context) {
    setEnabled(panel.getSelectedSnapshots().length > 0);
  }

  @Override
  public void performAction(@Nonnull UiContext context) {
    SnapshotEntry[] entries = panel.getSelectedSnapshots();
    // The selection is read again when the action runs, so an empty selection at that moment does
    // nothing.
    if (entries.length == 0) {
      return;
    }
    String question = entries.length == 1
        ? "Delete snapshot file " + entries[0].getFileName() + "?"
        : "Delete " + entries.length + " snapshot files?";
    // Option 0 is Delete; any other result cancels without deleting anything.
    if (Dialogs.showChoiceDialogDefaultIcon(question, "Delete Snapshots", new String[]{"Delete", "Cancel"}, 0) != 0) {
      return;
    }
    for (SnapshotEntry entry : entries) {
      File file = entry.file;
      FileUtils2.deleteFile(file);
      // The companion file paths are derived from the snapshot's path, so they are found even
      // after the snapshot itself is deleted.
      File index = SnapshotDatabase.getIndexFile(file);
      if (index.isFile()) {
        FileUtils2.deleteFile(index);
      }
      File idomFile = DominatorRunner.idomFileFor(file);
      if (idomFile.isFile()) {
        FileUtils2.deleteFile(idomFile);
      }
    }
    // One refresh after the loop rather than one per file.
    panel.refresh();
  }
}
