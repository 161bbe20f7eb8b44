/*
 * Opens a snapshot file, first unpacking ZIP or gzip archives into the snapshot directory.
 * openSnapshotWithCallback runs on the event thread: it may ask for output choices, then tries ZIP
 * extraction, then gzip extraction, each inside a progress dialog whose task queues loadSnapshot
 * on the event thread with the extracted file. If neither archive form applies, or setting one up
 * throws, the original file is loaded directly. loadSnapshot either reuses an already open
 * database or reads the header, asks how to open large snapshots, and loads the file in a progress
 * dialog, passing the optional callback on.
 */
package com.alvero.actions;

import com.alvero.deobfuscator.Target2;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.SnapshotConverter;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.runtime.Agent;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.snapshot.TargetRef;
import com.alvero.ui.SnapshotDir;
import com.alvero.snapshots.SnapshotListPanel;
import com.alvero.ui.MainFrame;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.SettingsRegistry;
import com.alvero.deadlock.OutputChoicePanel;
import com.alvero.util.Assertions;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils;
import com.alvero.util.FileUtils2;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class OpenSnapshotAction extends RecentSessionAction {
  /**
   * The ViewContext entry point; the UiContext overload casts and delegates here. A rescan of
   * known snapshots is requested before the chooser dialog is shown.
   */
  public void performAction(ViewContext uiContext_) {
    if (uiContext_ == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    com.alvero.snapshots.SnapshotManager.getInstance().rescanInBackground();
    new OpenSnapshotDialog().prompt("Open Snapshot");
  }

  /**
   * Convenience form with no completion callback.
   */
  public static void openSnapshot(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    openSnapshotWithCallback(file, null);
  }

  /**
   * The callback, if not null, is only forwarded to loadSnapshot, so it never runs when the user
   * cancels or an early return happens.
   */
  public static void openSnapshotWithCallback(final File file, final Runnable action) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Assertions.assertEventThread();
    // When this option is on, cancelling the choice prompt aborts the whole open.
    if (SnapshotListPanel.deobfuscate.getValue()) {
      OutputChoicePanel panel = new OutputChoicePanel(file);
      if (!panel.prompt("Deobfuscator").isOk()) {
        return;
      }
    }
    if (FileUtils2.isZipFile(file)) {
      try (final ZipFile zipFile = new ZipFile(file)) {
        final Enumeration zipEntries = zipFile.entries();
        // An empty archive skips the ZIP path and falls through to the gzip check and then to
        // direct loading.
        if (zipEntries.hasMoreElements()) {
          new ProgressDialog("Extracting Snapshot from ZIP...", 1, tracker -> {
            final File out;
            try {
              final ZipEntry zipEntry = (ZipEntry)zipEntries.nextElement();
              final String name = zipEntry.getName();
              // Only the first entry is extracted, and only if its name looks like a snapshot or
              // heap dump.
              if (!FileUtils2.isSnapshotOrHeapDumpName(name)) {
                throw new CleanupException("The first ZIP entry is not a snapshot");
              }
              try (InputStream input = zipFile.getInputStream(zipEntry)) {
                // The output name is built from the archive name plus _unpacked and is placed in
                // the snapshot directory with the entry's extension; for example, entry app.hprof
                // inside dump.zip gives a name based on dump.zip_unpacked.
                out = Agent.suggestSnapshotFile(file.getName() + "_unpacked", SnapshotDir.getSnapshotDir(), "", 0, FileUtils2.extensionOf(name));
                try (FileOutputStream output = new FileOutputStream(out)) {
                  final byte[] buffer = new byte[4096];
                  long l = 0L;
                  // ZipEntry.getSize returns -1 when the archive does not record the size, in
                  // which case the tracker receives that negative total.
                  final long total = zipEntry.getSize();
                  int n;
                  while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                    l += n;
                    tracker.setProgress(l, total);
                  }
                }
              }
            }
            catch (IOException e) {
              throw new CleanupException("Cannot extract snapshot from ZIP", e);
            }
            // out is definitely assigned here because every failure above has already thrown;
            // loading is handed back to the event thread, where the direct path also runs it.
            EventQueue.invokeLater(() -> {
              loadSnapshot(out, action);
            });
          });
          // Returning here skips the gzip and direct paths once the extraction dialog has been
          // started.
          return;
        }
      }
      catch (Throwable ex) {
        // fall back to opening the file as it is
      }
    }
    // The gzip stream is opened outside the dialog task, and GZIPInputStream reads the header in
    // its constructor, so a file that is not valid gzip throws before any dialog appears and falls
    // through to direct loading.
    if (FileUtils2.isGzippedSnapshotFile(file)) {
      try (final FileInputStream fileIn = new FileInputStream(file);
           final GZIPInputStream gzipIn = new GZIPInputStream(new BufferedInputStream(fileIn))) {
        new ProgressDialog("Extracting Snapshot from GZIP...", 1, tracker -> {
          // Shown as indeterminate because the uncompressed size is not known from the stream.
          tracker.setIndeterminate(true);
          final File out2;
          try {
            final String baseName = FileUtils2.stripExtension(file.getName());
            // The outer extension is removed to get the inner name; for example, heap.hprof.gz
            // gives heap.hprof, whose extension is kept for the output and stripped again to get
            // the base name.
            out2 = Agent.suggestSnapshotFile(FileUtils2.stripExtension(baseName), SnapshotDir.getSnapshotDir(), "", 0, FileUtils2.extensionOf(baseName));
            try (FileOutputStream output = new FileOutputStream(out2)) {
              FileUtils.copy(gzipIn, output);
            }
          }
          catch (IOException e) {
            throw new CleanupException("Cannot extract snapshot from GZIP", e);
          }
          EventQueue.invokeLater(() -> {
            loadSnapshot(out2, action);
          });
        });
        return;
      }
      catch (Throwable ex2) {
        // fall back to opening the file as it is
      }
    }
    loadSnapshot(file, action);
  }

  /**
   * Registers the file's directory with the snapshot list, then either shows the view of a
   * database already open for this file or opens the file anew.
   */
  private static void loadSnapshot(final File file, final Runnable action) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    com.alvero.snapshots.SnapshotManager.getInstance().addDirectoryOf(file);
    final SnapshotDatabase snapshotDatabase = SnapshotManager.getInstance().findOpen(file);
    if (snapshotDatabase != null) {
      // On this path the callback runs before the view lookup, whereas on a fresh open it is
      // handed to the open step.
      if (action != null) {
        action.run();
      }
      final MainFrame mainFrame = (MainFrame)SettingsRegistry.createAndConfigureFrame().getFrame();
      mainFrame.findSnapshotView(snapshotDatabase);
    }
    else {
      final SnapshotHeader snapshotHeader = SnapshotHeader.open(file);
      final boolean flag1 = snapshotHeader.hasFlag1();
      final boolean flag2 = snapshotHeader.format == HeapFormat.HPROF_VANILLA;
      // snapshots larger than 4 GB: let the user choose how to open them
      if (flag1 && !flag2 && file.length() > 4294967296L) {
        final int showChoiceDialog = Dialogs.showChoiceDialog("Opening big snapshots may be slow.\n\nChoose 'Open as Memory Snapshot' to load all heap data.\nChoose 'Open as Performance Snapshot' to load memory usage statistics only.", "Warning - Acme Java Profiler 2019.1-b117", new String[] { "Open as Memory Snapshot (May Work Slow!)", "Open as Performance Snapshot", "Cancel" }, 0, Dialogs.warningIcon());
        // Choice 1 hands the file to the converter and skips the full load, any value other than 0
        // or 1 (including 2 for Cancel) returns, and only 0 continues to the full load.
        if (showChoiceDialog == 1) {
          SnapshotConverter.extract(file, snapshotHeader, action);
          return;
        }
        if (showChoiceDialog != 0) {
          return;
        }
      }
      final Target2 deobfuscator = SnapshotManager.getInstance().getDeobfuscator(file);
      // When the manager has no Target2 for the file, an empty one from createEmpty is wrapped
      // instead of null.
      final TargetRef tr = new TargetRef((deobfuscator != null) ? deobfuscator : Target2.createEmpty());
      new ProgressDialog("Loading Snapshot...", 1, tracker -> {
         SnapshotManager.getInstance().open(file, tr, action);
      });
    }
  }

  @Override public void performAction(UiContext uiContext_) {
    if (uiContext_ == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast means a UiContext that is not a ViewContext throws ClassCastException.
    performAction((ViewContext) uiContext_);
  }
}
