/*
 * Describes an available update: the text shown as the notification message, where to download it,
 * its expected SHA-256 and its size in bytes.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UpdateAvailableResult implements UpdateResult {
  final String version;

  final UpdateSource source;

  final String sha256;
  final int size;

  public UpdateAvailableResult(@NotNull final String html,
                               @Nullable final String downloadUrl,
                               @Nullable final String sha256,
                               final int size) {
    if (html == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // fetchUpdateResult passes the serialized update element here, and presentResult shows it as
    // the notification message.
    this.version = html;
    // UpdateSource can drop the URL and keep a block reason instead, so source.downloadUrl may be
    // null even for a non-null argument.
    this.source = new UpdateSource(downloadUrl);
    this.sha256 = sha256;
    this.size = size;
  }
}
