/*
 * For the selected snapshot, warns and stops when the file cannot hold an annotation. Otherwise it
 * runs the annotate dialog and then refreshes the list so the change shows.
 */
package com.alvero.snapshots;

import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.ui.AnnotateSnapshotDialog;
import com.alvero.util.Dialogs;

/**
 * Edits the annotation stored in the selected snapshot file.
 */
final class AnnotateAction extends SelectedSnapshotAction {
  AnnotateAction(SnapshotListPanel panel) {
    super(panel, "_Annotate...");
  }

  @Override
  void perform(SnapshotEntry entry) {
    if (!SnapshotAnnotations.isAnnotatable(entry.file)) {
      Dialogs.showWarning(SnapshotAnnotations.getUnsupportedMessage(entry.file));
      return;
    }
    new AnnotateSnapshotDialog(entry.file).annotate();
    panel.refresh();
  }
}
