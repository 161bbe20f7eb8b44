/*
 * Supplies the error message for an invalid snapshot file: the file's canonical path followed by "
 * is not a valid snapshot file". The message is built once in the constructor and returned
 * unchanged afterwards.
 */
package com.alvero.snapshot;

import java.io.File;

public final class FileErrorMessage implements ErrorMessageSource {
  private final String errorMessage;

  public FileErrorMessage(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    errorMessage = SnapshotException.describeInvalidFile(file);
  }

  @Override
  public String getErrorMessage() {
    final String result = errorMessage;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
