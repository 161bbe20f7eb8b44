package com.alvero.snapshots;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.ui.AnnotateSnapshotDialog;
import com.alvero.util.Dialogs;

import javax.annotation.Nonnull;

/**
 * Edits the annotation stored in the selected snapshot file.
 */
final class AnnotateAction extends ActionItem<UiContext> {
  private final SnapshotListPanel panel;

  AnnotateAction(SnapshotListPanel panel) {
    this.panel = panel;
    setNameAndMnemonic("_Annotate...");
  }

  @Override
  public void updateEnabled(@Nonnull UiContext context) {
    setEnabled(panel.getSelectedSnapshot() != null);
  }

  @Override
  public void performAction(@Nonnull UiContext context) {
    SnapshotEntry entry = panel.getSelectedSnapshot();
    if (entry == null) {
      return;
    }
    if (!SnapshotAnnotations.isAnnotatable(entry.file)) {
      Dialogs.showWarning(SnapshotAnnotations.getUnsupportedMessage(entry.file));
      return;
    }
    new AnnotateSnapshotDialog(entry.file).annotate();
    panel.refresh();
  }
}
