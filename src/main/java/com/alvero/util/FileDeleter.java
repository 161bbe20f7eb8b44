/*
 * Asks the user how to delete snapshot files, removes them from the recents list, deletes them
 * from disk when asked, and reports every file that could not be removed.
 */
package com.alvero.util;

import com.alvero.snapshot.SnapshotManager;

import java.io.File;

/**
 * Deletes snapshot files the user picked, after asking. When recentsChoice is set the user may
 * instead only remove them from the recent snapshots list and keep the files.
 */
public final class FileDeleter {
  private FileDeleter() {
  }

  public static void delete(boolean recentsChoice, File[] files) {
    String what = files.length == 1 ? files[0].getName() : files.length + " files";
    String[] options = recentsChoice
        ? new String[] {"Delete from Disk", "Remove from Recents Only", "Cancel"}
        : new String[] {"Delete from Disk", "Cancel"};
    int choice = Dialogs.showChoiceDialog("Delete " + what + "?", "Delete", options, options.length - 1, Dialogs.questionIcon());
    // Cancel is always the last option, at index 1 or 2, and a negative choice is treated the same
    // way.
    if (choice == options.length - 1 || choice < 0) {
      return;
    }
    // Both remaining choices drop the files from the recents list; only choice 0 goes on to delete
    // from disk.
    SnapshotManager.getInstance().removeRecent(files);
    if (choice == 0) {
      StringBuilder failed = new StringBuilder();
      for (File file : files) {
        // Files already gone do not count as failures; two failed files give "Cannot delete:"
        // followed by one path per line.
        if (file.exists() && !file.delete()) {
          failed.append('\n').append(file.getPath());
        }
      }
      if (failed.length() > 0) {
        Dialogs.showError("Cannot delete:" + failed);
      }
    }
  }
}
