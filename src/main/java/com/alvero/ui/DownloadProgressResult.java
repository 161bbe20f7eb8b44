/*
 * Tracks how much of an update download has arrived and renders it as a percentage plus downloaded
 * and total sizes. The download thread adds to downloadedBytes, and refreshText pushes the current
 * text into a pane that is held only weakly, so a dismissed pane can still be collected.
 */
package com.alvero.ui;

import com.alvero.deadlock.Formats;

import java.lang.ref.WeakReference;

import javax.swing.JTextPane;

class DownloadProgressResult implements UpdateResult {
  final int totalSize;
  int downloadedBytes;

  /**
   * Starts empty; fillDownloadProgress replaces it with the pane it builds, and refreshText does
   * nothing before then or after that pane is collected.
   */
  WeakReference<JTextPane> paneRef = new WeakReference<JTextPane>(null);

  public DownloadProgressResult(final int totalSize) {
    this.totalSize = totalSize;
    this.downloadedBytes = 0;
  }

  final void refreshText() {
    JTextPane pane = paneRef.get();
    if (pane == null) return;

    // The nobr wrapper keeps the progress line from wrapping in the HTML pane.
    pane.setText("<nobr>" + formatProgress(downloadedBytes, totalSize) + "</nobr>");
  }

  final String getStatusText() {
    final String res = formatProgress(this.downloadedBytes, this.totalSize);
    if(res == null) throw new IllegalStateException("Method must not return null");
    return res;
  }

  private static String formatProgress(int downloadedBytes, int totalSize) {
    // Example: 5 of 20 units downloaded gives the percentage of 25 with both sizes formatted as
    // megabytes.
    int percent = Formats.percentValue(downloadedBytes, totalSize, true);

    final String res = "Downloaded "
                     + percent + "%"
                     + " \u2013 "
                     + Formats.formatMegabytes(downloadedBytes)
                     + " of "
                     + Formats.formatMegabytes(totalSize)
                           ;
    if(res == null) throw new IllegalStateException("Method must not return null");
    return res;
  }
}
