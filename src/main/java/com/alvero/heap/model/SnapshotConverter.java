/*
 * Turns a memory snapshot into a separate performance snapshot file. The constructor first checks
 * the header; if extraction is not possible, it shows the reason and does nothing else. Otherwise
 * a progress dialog task loads the snapshot database, writes the new file, and passes it to
 * onExtracted through the event queue. The static helpers can also be called on their own.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.snapshot.TargetRef;
import com.alvero.deobfuscator.Target2;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.awt.EventQueue;
import java.io.File;

public abstract class SnapshotConverter {
  public SnapshotConverter(File snapshotFile, SnapshotHeader snapshotHeader) {
    if (snapshotFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshotHeader == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // A non-null result is a message explaining why extraction is refused.
    String s = checkExtractable(snapshotHeader);
    if (s != null) {
      Dialogs.showInfo(s);
      return;
    }

    new ProgressDialog("Extracting Performance Snapshot...", 1, tracker -> {
      tracker.setText("Loading memory snapshot");
      SnapshotDatabase database = loadMemorySnapshot(snapshotFile);

      tracker.setIndeterminate(true);
      tracker.setText("Writing performance snapshot");
      File perfSnapshot = createPerformanceFile(database);

      // onExtracted runs later on the AWT event dispatch thread, not in the progress task.
      EventQueue.invokeLater(() -> onExtracted(perfSnapshot));
    });
  }

  protected abstract void onExtracted(File snapshotFile);

  // =========== static methods ===========

  public static String checkExtractable(SnapshotHeader header) {
    if (header == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (header.format == HeapFormat.HPROF_VANILLA) {
      return "Cannot extract performance snapshot from HPROF file";
    }
    // A header without flag 1 is reported as already being a performance snapshot.
    if (!header.hasFlag1()) {
      return "It is already a performance snapshot - nothing to do";
    }
    return null;
  }

  public static File createPerformanceFile(SnapshotDatabase database) {
    if (database == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotHeader srcHeader = database.getSnapshotHeader();
    File srcFile = database.requireSnapshotFile();
    // A creationTimeMs of -1 means no creation time was recorded, so the source file's
    // modification time is used instead.
    long ts = srcHeader.creationTimeMs != -1 ? srcHeader.creationTimeMs : srcFile.lastModified();
    // The new name is the source name without its extension plus -performance. Flags clear bit 0
    // and set 0x2000; for example, 0x3 becomes 0x2002.
    File result = database.captureSnapshot(FileUtils2.stripExtension(srcFile.getName()) + "-performance",
            srcHeader.sessionName, srcHeader.platform, srcHeader.agentVersion,
            ts, 0, srcHeader.sessionId,
            srcHeader.flags & ~1L | 0x2000L);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static void extract(File snapshotFile, SnapshotHeader snapshotHeader,
                             Runnable onComplete) {
    if (snapshotFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshotHeader == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // All work starts in the constructor, so the instance itself is not kept.
    new ExtractionRunner(snapshotFile, snapshotHeader, onComplete);
  }

  public static SnapshotDatabase loadMemorySnapshot(File snapshotFile) {
    if (snapshotFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new SnapshotDatabase(snapshotFile, null, new TargetRef(Target2.createEmpty(), true));
  }

  public static boolean askToOpen() {
    String title = "Acme Snapshot Viewer 2019.1-b117";
    String msg = "Performance snapshot has been created. Do you want to open it?";
    String openOption = "Open";
    // Returns true only when option 0, Open, is chosen.
    int i = Dialogs.showChoiceDialogDefaultIcon(msg, title, new String[]{openOption, "Don't Open"}, 0);
    return i == 0;
  }
}
