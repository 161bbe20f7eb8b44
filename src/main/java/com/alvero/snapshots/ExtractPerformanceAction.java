package com.alvero.snapshots;

import com.alvero.heap.model.SnapshotConverter;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Extracts the performance snapshot held in the selected memory snapshot into a file beside it,
 * as -extract-performance-snapshot does.
 */
final class ExtractPerformanceAction extends ActionItem<UiContext> {
  private final SnapshotListPanel panel;

  ExtractPerformanceAction(SnapshotListPanel panel) {
    this.panel = panel;
    setNameAndMnemonic("_Extract Performance Snapshot");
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
    String reason = SnapshotConverter.checkExtractable(entry.info);
    if (reason != null) {
      Dialogs.showWarning(reason);
      return;
    }
    File extracted = SnapshotConverter.createPerformanceFile(SnapshotConverter.loadMemorySnapshot(entry.file));
    panel.refresh();
    Dialogs.showInfo("Snapshot extracted: " + FileUtils2.canonicalPath(extracted));
  }
}
