/*
 * Passes the selected snapshot's file to DesktopUtils.revealFile and is enabled only while a
 * snapshot is selected.
 */
package com.alvero.snapshots;

import com.alvero.ui.DesktopUtils;

/**
 * Shows the selected snapshot file in the file manager.
 */
final class ShowInFolderAction extends SelectedSnapshotAction {
  ShowInFolderAction(SnapshotListPanel panel) {
    super(panel, "Show in _Folder");
  }

  @Override
  void perform(SnapshotEntry entry) {
    DesktopUtils.revealFile(entry.file);
  }
}
