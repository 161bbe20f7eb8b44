/*
 * A checked exception that keeps the ConnectionConfig of the failed connection, so a handler can
 * see which configuration was involved.
 */
package com.alvero.j.command;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionException extends Exception {

  @NotNull
  public final ConnectionConfig config;

  public ConnectionException(@NotNull ConnectionConfig config, @NotNull String message, @Nullable Throwable cause) {
    super(message, cause);
    this.config = config;
  }

  /**
   * Behaves like the three-argument form with no cause.
   */
  public ConnectionException(@NotNull ConnectionConfig config, @NotNull String message) {
    this(config, message, null);
  }

}
