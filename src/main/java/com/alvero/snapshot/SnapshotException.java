package com.alvero.snapshot;

import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;

import java.io.File;

/**
 * Any exceptional situation related to snapshot file or a snapshot file can be reported with this class or by subclassing it.
 * @see ErrorMessageSource
 */
public class SnapshotException extends CleanupException {
  /**
   * @param error source of the error message
   * @param detail technical detail appended to the error message
   */
  public SnapshotException(final ErrorMessageSource error, final String detail) {
    // Produces "<error>\nTechnical detail: <detail>"; a null message from the source or a null
    // detail throws IllegalArgumentException.
    super(composeMessage(error.getErrorMessage(), detail));
  }

  /**
   * @param error source of the error message
   * @param cause cause of the exception. Technical detail is built from
   *          class name and exception message of this cause.
   */
  public SnapshotException(final ErrorMessageSource error, final Throwable cause) {
    // The detail is the cause's class name, plus ": " and its message when that message is
    // non-null.
    super(composeCauseMessage(error.getErrorMessage(), cause), cause);
  }

  /**
   * Use if it's known that snapshot file is invalid.
   * @param file invalid file
   * @param detail technical detail appended to the error message
   */
  public SnapshotException(final File file, final String detail) {
    // The error text names the file by its canonical path.
    super(composeMessage(describeInvalidFile(file), detail));
  }

  /**
   * Use if it's known that snapshot file is invalid.
   * @param file invalid file
   * @param cause cause of the exception. Technical detail is built from
   *          class name and exception message of this cause.
   */
  public SnapshotException(final File file, final Throwable cause) {
    super(composeCauseMessage(describeInvalidFile(file), cause), cause);
  }

  /** Non-null */
  private static String composeMessage(final String error, final String detail) {
    if (error == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (detail == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // For example, error "Bad file" and detail "EOF" give "Bad file\nTechnical detail: EOF".
    final String result = error + "\nTechnical detail: " + detail;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** Non-null */
  private static String composeCauseMessage(final String error, final Throwable cause) {
    if (error == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (cause == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final String className = cause.getClass().getName();
    final String causeMessage = cause.getMessage();
    // For example, new IOException("disk full") gives "java.io.IOException: disk full", and a
    // cause with no message gives just its class name.
    final String message = causeMessage != null ? className + ": " + causeMessage : className;
    final String result = composeMessage(error, message);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** Returns non-null */
  static String describeInvalidFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return FileUtils2.canonicalPath(file) + " is not a valid snapshot file";
  }
}
