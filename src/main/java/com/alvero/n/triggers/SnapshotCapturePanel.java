/*
 * Static helpers run the snapshot capture flow, and the class is also the base for panels that
 * stack their children vertically. captureSnapshot decides between a plain capture and a capture
 * plus transfer. captureSnapshotFile runs the capture, and optionally transferSnapshot, inside a
 * ProgressDialog and returns the resulting path. captureAndTransfer then either reports a file
 * left on a remote host or hands a local file to registerSnapshot, which records it and offers to
 * open it. The layout code places each visible child at full width, one below another, with a
 * fixed gap.
 */
package com.alvero.n.triggers;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.api.ProgressListener;
import com.alvero.deobfuscator.Target2;
import com.alvero.runtime.Agent;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SnapshotDir;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.MutableLong;
import com.alvero.util.TypedStringHolder;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class SnapshotCapturePanel extends JPanel {
  /**
   * Vertical space added after every child in the size and layout code below, in pixels.
   */
  private static final int GAP = 20;
  private static final int LEFT_MARGIN = 5;
  private static final int RIGHT_MARGIN = 5;
  private static final int TOP_MARGIN = 10;

  protected SnapshotCapturePanel() {
    // With no layout manager, the doLayout override below does all positioning.
    super(null);
    EdtCheck.check();
  }

  public static void runWithAgentProgress(@NotNull Runnable r) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The bar is indeterminate because the length of the agent call is unknown.
      new ProgressDialog("Communicating with Profiler Agent...", 0, 1, (ProgressTracker tracker) -> {
        tracker.setIndeterminate(true);
        r.run();
      });
    }
  }

  public static void captureSnapshot(ControllerImpl controller, final long sessionId, final String dirPath, @NotNull final Target2 target) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else if (ControllerUtil.isLocal(controller)) {
      captureAndTransfer(controller, sessionId, dirPath, TransferMode.NO_TRANSFER, target);
    } else {
      SnapshotTransferDialog dialog = new SnapshotTransferDialog(controller);
      // Cancelling skips the capture. On OK, transferMode holds whichever capture button set it.
      if (dialog.prompt("Capture Snapshot").isOk()) {
        captureAndTransfer(controller, sessionId, dirPath, dialog.transferMode, target);
      }
    }
  }

  private static void captureAndTransfer(ControllerImpl controller, final long sessionId, final String dirPath, TransferMode transferMode, @NotNull final Target2 target) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    } else {
      String capturedSnapshotFile = captureSnapshotFile(controller, sessionId, dirPath, transferMode);
      // A remote capture without transfer cannot be opened here, so only its remote path is shown.
      // Every other case, including a local capture, registers the returned path as a local file.
      if (transferMode == TransferMode.NO_TRANSFER && !ControllerUtil.isLocal(controller)) {
        Dialogs.showInfo("Snapshot was saved to the file " + capturedSnapshotFile + "\non the remote host " + controller.getActualHost());
      } else {
        registerSnapshot(new File(capturedSnapshotFile), target);
      }
    }
  }

  @NotNull
  public static File transferSnapshot(@NotNull final ControllerImpl controller, @NotNull final String remoteSnapshotPath, final boolean compressed) {
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (remoteSnapshotPath == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      // The remote path may use Windows separators. Character 47 is '/' and 46 is '.'. For
      // example, "C:\snaps\app.snapshot" gives the file name "app.snapshot", base "app" and
      // extension ".snapshot", while "dump" keeps the base "dump" and falls back to ".snapshot".
      String normalizedPath = remoteSnapshotPath.replace('\\', '/');
      String fileName = normalizedPath.substring(normalizedPath.lastIndexOf(47) + 1);
      int lastDotIndex = fileName.lastIndexOf(46);
      String suffix = ".snapshot";
      String extension = suffix;
      String baseName = fileName;
      if (lastDotIndex != -1) {
        baseName = fileName.substring(0, lastDotIndex);
        extension = fileName.substring(lastDotIndex);
      }
      final File localSnapshotFile = Agent.suggestSnapshotFile(baseName, SnapshotDir.getSnapshotDir(), controller.getSessionName(), controller.getPid(), extension);
      try {
        boolean success = false;
        // Try-with-resources closes the stream before the finally block runs, so a failed partial
        // file is closed when it is deleted.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(localSnapshotFile))) {
          // The counter starts at zero for each transfer, and SnapshotChunkWriter adds every
          // chunk's length to it.
          MutableLong bytesWrittenSoFar = new MutableLong();
          ProgressTracker progressTracker = ProgressTracker.getCurrent();
          controller.transferSnapshot(remoteSnapshotPath, new SnapshotChunkWriter(out, bytesWrittenSoFar, progressTracker, localSnapshotFile), compressed);
          success = true;
        } finally {
          // an incomplete local copy is removed
          if (!success) {
            FileUtils2.deleteFile(localSnapshotFile);
          }
        }
      } catch (IOException e) {
        // An IOException from opening or writing the file is rethrown as a CleanupException that
        // carries the canonical local path.
        throw new CleanupException("Error writing to file " + FileUtils2.canonicalPath(localSnapshotFile), e);
      }
      return localSnapshotFile;
    }
  }

  @NotNull
  private static String captureSnapshotFile(final ControllerImpl controller, final long sessionId, final String dirPath, TransferMode transferMode) {
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The lambda cannot assign a local variable, so the resulting path goes through this holder
      // and is read after the ProgressDialog constructor returns.
      final TypedStringHolder holder = new TypedStringHolder();
      final boolean transfer = transferMode != TransferMode.NO_TRANSFER;
      new ProgressDialog(transfer ? "Capturing and Transferring Snapshot..." : "Capturing Snapshot...", 0, (ProgressTracker tracker) -> {
        tracker.setText("Capturing Snapshot...");
        // capturing takes the first half of the progress when the snapshot is transferred afterwards
        ProgressListener progressListener = progress -> tracker.setProgress(transfer ? progress / 2 : progress);
        // For a transfer no local directory is passed, and the returned path is on the remote
        // side. Without a transfer the snapshot goes to the local snapshot directory.
        String remotePath = controller.captureSnapshot(sessionId, transfer ? null : SnapshotDir.getSnapshotDir().getAbsolutePath(), dirPath, progressListener);
        if (transfer) {
          tracker.setText("Transferring Snapshot...");
          File file;
          // The transfer's progress is mapped into 50–99. popRange in finally restores the outer
          // range even when the transfer throws.
          tracker.pushRange(50, 99);
          try {
            file = transferSnapshot(controller, remotePath, transferMode == TransferMode.TRANSFER_COMPRESSED);
          } finally {
            tracker.popRange();
          }
          holder.setValue(FileUtils2.canonicalPath(file));
        } else {
          holder.setValue(remotePath);
        }
      });
      return holder.getValue();
    }
  }

  public static void registerSnapshot(File file, @NotNull Target2 target) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (target == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      // The snapshot manager learns the file's directory, and the target is stored under the
      // canonical path, which is the key other lookups must use.
      SnapshotManager.getInstance().addDirectoryOf(file);
      Target2.INSTANCES.put(FileUtils2.canonicalPath(file), target);
      if (Dialogs.showChoiceDialogDefaultIcon("Snapshot was saved to " + FileUtils2.canonicalPath(file) + ".\nDo you want to open it?", "Example Java Profiler 2019.1-b117", new String[]{"Open", "Don't Open"}, 0) == 0) {
        OpenSnapshotAction.openSnapshot(file);
      }
    }
  }

  @Override
  public final boolean isValidateRoot() {
    return true;
  }

  @Override
  public final Dimension getMinimumSize() {
    // The minimum size equals the preferred size, so the panel is never given less room than its
    // stack needs.
    return getPreferredSize();
  }

  @Override
  public final Dimension getPreferredSize() {
    int maxWidth = 0;
    int totalHeight = 0;
    // Every child counts here, visible or not. Children of 100×30 and 200×40 give a width of
    // 200+5+5=210 and a height of 30+20+40+20+10=120.
    for (int i = getComponentCount() - 1; i >= 0; i--) {
      Dimension size = getComponent(i).getPreferredSize();
      maxWidth = Math.max(maxWidth, size.width);
      totalHeight += size.height;
      totalHeight += GAP;
    }
    return new Dimension(maxWidth + LEFT_MARGIN + RIGHT_MARGIN, totalHeight + TOP_MARGIN);
  }

  @Override
  public final void doLayout() {
    int top = TOP_MARGIN;
    int count = getComponentCount();
    for (int i = 0; i < count; i++) {
      Component comp = getComponent(i);
      if (!comp.isVisible()) {
        // Hidden children get empty bounds and use no vertical space.
        comp.setBounds(0, 0, 0, 0);
      } else {
        Dimension size = comp.getPreferredSize();
        int width = getWidth();
        // Each visible child is as wide as the panel minus both margins and as tall as its
        // preferred height. With heights 30 and 40, the children start at y=10 and y=60.
        comp.setBounds(LEFT_MARGIN, top, (width - LEFT_MARGIN) - RIGHT_MARGIN, size.height);
        top += size.height + GAP;
      }
    }
  }
}
