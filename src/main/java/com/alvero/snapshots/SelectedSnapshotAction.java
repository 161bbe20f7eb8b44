/*
 * Base for actions on one selected snapshot. Subclasses pass a label with an underscore-marked
 * mnemonic and implement perform.
 */
package com.alvero.snapshots;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import javax.annotation.Nonnull;

/**
 * An action of the snapshot list on the one selected snapshot: enabled while a snapshot is
 * selected, and handed that snapshot when performed.
 */
abstract class SelectedSnapshotAction extends ActionItem<UiContext> {
  final SnapshotListPanel panel;

  SelectedSnapshotAction(SnapshotListPanel panel, String nameAndMnemonic) {
    this.panel = panel;
    setNameAndMnemonic(nameAndMnemonic);
  }

  @Override
  public void updateEnabled(@Nonnull UiContext context) {
    setEnabled(panel.getSelectedSnapshot() != null);
  }

  @Override
  public void performAction(@Nonnull UiContext context) {
    // The selection is read again here, so perform is skipped if it was cleared after
    // updateEnabled ran.
    SnapshotEntry entry = panel.getSelectedSnapshot();
    if (entry != null) {
      perform(entry);
    }
  }

  abstract void perform(SnapshotEntry entry);
}
