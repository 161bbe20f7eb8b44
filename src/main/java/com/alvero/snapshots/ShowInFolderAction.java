package com.alvero.snapshots;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.DesktopUtils;

import javax.annotation.Nonnull;

/**
 * Shows the selected snapshot file in the file manager.
 */
final class ShowInFolderAction extends ActionItem<UiContext> {
  private final SnapshotListPanel panel;

  ShowInFolderAction(SnapshotListPanel panel) {
    this.panel = panel;
    setNameAndMnemonic("Show in _Folder");
  }

  @Override
  public void updateEnabled(@Nonnull UiContext context) {
    setEnabled(panel.getSelectedSnapshot() != null);
  }

  @Override
  public void performAction(@Nonnull UiContext context) {
    SnapshotEntry entry = panel.getSelectedSnapshot();
    if (entry != null) {
      DesktopUtils.revealFile(entry.file);
    }
  }
}
