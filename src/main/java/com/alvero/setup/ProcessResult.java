/*
 * Holds what a finished child process produced: its stdout and stderr lines, an optional error
 * text and the exit code. It formats them either as an indented report or as one combined output
 * string.
 */
package com.alvero.setup;

import com.alvero.util.StringUtils;

public final class ProcessResult {
  public final String[] stdout;
  public final String[] stderr;
  public final String error;
  public final int exitCode;

  public ProcessResult(String[] stdout, String[] stderr, String error, int exitCode) {
    if (stdout == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (stderr == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.stdout = stdout;
    this.stderr = stderr;
    this.error = error;
    this.exitCode = exitCode;
  }

  public String describe() {
    StringBuilder sb = new StringBuilder();
    // The error, stdout and stderr sections appear only when present or non-empty, so an empty run
    // reports just the exit code.
    sb.append("  exit code: ").append(exitCode).append('\n');
    if (error != null) {
      sb.append("  error: " + error).append('\n');
    }
    if (stdout.length != 0) {
      sb.append("  stdout:\n");
      sb.append(StringUtils.joinWithPrefix("   |", stdout, "\n", true));
    }
    if (stderr.length != 0) {
      sb.append("  stderr:\n");
      sb.append(StringUtils.joinWithPrefix("   |", stderr, "\n", true));
    }
    String result = sb.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public String getOutput() {
    // Stdout lines come first, then stderr lines; the two joined groups are concatenated directly.
    String result = StringUtils.join(stdout, "\n", true) + StringUtils.join(stderr, "\n", true);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
