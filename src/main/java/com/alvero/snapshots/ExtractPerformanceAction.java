/*
 * First asks SnapshotConverter whether the snapshot header allows extraction, and shows the reason
 * if it does not. Otherwise it loads the memory snapshot, writes the performance file, refreshes
 * the list so the file appears, and reports its canonical path.
 */
package com.alvero.snapshots;

import com.alvero.heap.model.SnapshotConverter;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.io.File;

/**
 * Extracts the performance snapshot held in the selected memory snapshot into a file beside it,
 * as -extract-performance-snapshot does.
 */
final class ExtractPerformanceAction extends SelectedSnapshotAction {
  ExtractPerformanceAction(SnapshotListPanel panel) {
    super(panel, "_Extract Performance Snapshot");
  }

  @Override
  void perform(SnapshotEntry entry) {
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
