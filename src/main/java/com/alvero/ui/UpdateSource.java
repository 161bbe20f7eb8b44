/*
 * Decides whether an update URL can be used. On systems other than Windows, a write-access problem
 * in the install tree drops the URL and keeps the reason for the notification text.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;

import org.jetbrains.annotations.Nullable;

class UpdateSource {
  @Nullable
  final String downloadUrl;

  @Nullable
  final String blockReason;

  public UpdateSource(@Nullable String downloadUrl) {
    if (downloadUrl != null) {
      if (ProfilerConfig.isWindows) {
        blockReason = null;
      } else {
        blockReason = UpdateManager.getWriteAccessProblem();
        if (blockReason != null) {
          downloadUrl = null;
        }
      }
    } else {
      // Without a URL there is nothing to block, so the write-access check is skipped.
      blockReason = null;
    }

    this.downloadUrl = downloadUrl;
  }
}
