/*
 * Holds the exit code and the decoded standard output and error of one remote command. It renders
 * them either as an indented block for log messages or as one combined string for version parsing.
 */
package com.alvero.j.command;

import com.alvero.util.StringUtils;

class ExecResult {
  final int exitCode;
  final String stdout;
  final String stderr;

  public ExecResult(int exitCode, String stdout, String stderr) {
    if (stdout == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (stderr == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.exitCode = exitCode;
    this.stdout = stdout;
    this.stderr = stderr;
  }

  /**
   * Empty streams are left out, so exit code 1 with only stderr text gives the exit-code line and
   * then the stderr section, each line carrying the bar prefix.
   */
  public String describe() {
    StringBuilder builder = new StringBuilder();
    builder.append("  exit code: ");
    builder.append(this.exitCode);
    builder.append('\n');
    if (!this.stdout.isEmpty()) {
      builder.append("  stdout:\n");
      builder.append(StringUtils.prefixLines("   |", this.stdout));
    }

    if (!this.stderr.isEmpty()) {
      builder.append("  stderr:\n");
      builder.append(StringUtils.prefixLines("   |", this.stderr));
    }

    String description = builder.toString();
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return description;
    }
  }

  public String getOutput() {
    // A newline always separates the two streams, so stdout "a" with empty stderr gives "a\n".
    String output = this.stdout + "\n" + this.stderr;
    if (output == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return output;
    }
  }
}
