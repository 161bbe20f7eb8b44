/*
 * Refreshes the list only when renameSnapshot returns a non-null result.
 */
package com.alvero.snapshots;

/**
 * Renames the selected snapshot file through the rename dialog.
 */
final class RenameAction extends SelectedSnapshotAction {
  RenameAction(SnapshotListPanel panel) {
    super(panel, "_Rename...");
  }

  @Override
  void perform(SnapshotEntry entry) {
    if (SnapshotListPanel.renameSnapshot(entry.file) != null) {
      panel.refresh();
    }
  }
}
