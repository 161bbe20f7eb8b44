package com.alvero.snapshots;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import javax.annotation.Nonnull;

/**
 * Renames the selected snapshot file through the rename dialog.
 */
final class RenameAction extends ActionItem<UiContext> {
  private final SnapshotListPanel panel;

  RenameAction(SnapshotListPanel panel) {
    this.panel = panel;
    setNameAndMnemonic("_Rename...");
  }

  @Override
  public void updateEnabled(@Nonnull UiContext context) {
    setEnabled(panel.getSelectedSnapshot() != null);
  }

  @Override
  public void performAction(@Nonnull UiContext context) {
    SnapshotEntry entry = panel.getSelectedSnapshot();
    if (entry != null && SnapshotListPanel.renameSnapshot(entry.file) != null) {
      panel.refresh();
    }
  }
}
