/*
 * Checked SSH failure that carries the connection parameters it concerns, so callers can tell
 * which connection failed.
 */
package com.alvero.j.sftp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class SshException extends Exception {

  public final ConnectionParams params;

  public SshException(final @NotNull ConnectionParams params, final @NotNull String message,
      final @Nullable Throwable e) {
    super(message, e);
    this.params = params;
  }

}
