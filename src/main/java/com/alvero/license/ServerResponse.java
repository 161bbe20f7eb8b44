package com.alvero.license;

import org.jetbrains.annotations.NotNull;

/**
 * Outcome of an update request: a success flag plus the server payload, which on failure is the
 * server's activation error text.
 */
public final class ServerResponse {
  public final boolean success;
  @NotNull public final String payload;

  public ServerResponse(boolean success, @NotNull String payload) {
    if (payload == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.success = success;
    this.payload = payload;
  }
}
