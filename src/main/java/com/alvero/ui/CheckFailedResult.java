/*
 * Records a failed update check and logs the exception with the updates URL as soon as it is
 * constructed.
 */
package com.alvero.ui;

import java.io.FileNotFoundException;

import com.alvero.util.Log;

@SuppressWarnings("UnnecessaryToStringCall")
class CheckFailedResult implements UpdateResult {
  final boolean isFileNotFound;

  public CheckFailedResult(final Exception exception) {
    if (exception == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // checkForUpdatesNow uses this flag to report a missing update description instead of a
    // connection problem.
    isFileNotFound = exception instanceof FileNotFoundException;
    Log.error("update check failed; url=" + UpdateManager.updatesUrl + "; error=" + exception.toString());
  }
}
