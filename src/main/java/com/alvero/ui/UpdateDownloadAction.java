/*
 * Handles the update button: it takes the available update from UpdateManager.currentResult and
 * works on a background daemon thread. The file goes into the temp directory, and the download is
 * skipped when a file already there matches the SHA-256. Otherwise the data goes to a .part file
 * that is checked and then renamed to the target name, with progress shown through a
 * DownloadProgressResult. On success an update marker is saved and the restart prompt is
 * presented; failures go to reportFailure.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class UpdateDownloadAction implements ActionListener {
  UpdateDownloadAction() {}

  @Override
  public void actionPerformed(@NotNull final ActionEvent event) {
    UpdateManager.clearUpdateNotifications();

    if (!(UpdateManager.currentResult instanceof UpdateAvailableResult)) {
      Asserts.fail();
    }
    UpdateAvailableResult update = (UpdateAvailableResult) UpdateManager.currentResult;

    final String url = update.source.downloadUrl;
    final String sha256 = update.sha256;
    final int size = update.size;

    if (url == null) {
      Asserts.fail();
    }
    if (sha256 == null) {
      Asserts.fail();
    }

    // Example: a URL ending in "/builds/app.zip" gives "app.zip", which names both the cached file
    // and, with ".part", the partial download.
    final String fileName = StringUtils.substringAfterLast(url, '/');

    final Thread thread = new Thread(() -> {
      final File tmpDir = new File(System.getProperty("java.io.tmpdir"));

      final File originFile = new File(tmpDir, fileName);

      // A file left by an earlier run with the right checksum is reused without downloading again.
      boolean needDownload = !UpdateInstaller.verifyChecksum(originFile, sha256);
      if (needDownload) {
        final DownloadProgressResult dp = new DownloadProgressResult(size);

        UpdateManager.presentResult(dp);

        // Writing into a separate file means a broken or mismatching download never overwrites the
        // file under the final name.
        final File partFile = new File(tmpDir, fileName + ".part");
        try {
          UpdateManager.downloadTo(url, partFile, dp);
        }
        catch (IOException e) {
          UpdateManager.reportFailure(e.getMessage(), e);
          return;
        }

        if (!UpdateInstaller.verifyChecksum(partFile, sha256)) {
          UpdateManager.reportFailure("Update failed: invalid checksum", null);
          return;
        }

        // The old file is removed first so the rename has a free target name.
        FileUtils2.deleteFile(originFile);

        partFile.renameTo(originFile);
      }

      // The marker records the verified file's absolute path and its checksum.
      new UpdateMarker(originFile.getAbsolutePath(), sha256, false).save();

      UpdateManager.presentResult(new DownloadedResult());
    });
    // As a daemon thread it does not keep the JVM running at exit.
    thread.setDaemon(true);
    thread.start();
  }
}
