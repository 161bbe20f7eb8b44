/*
 * Holds the three parts needed to open a connection: host-side Java paths, a single-port target
 * and credentials. Gson serializes each one under its annotated JSON key.
 */
package com.alvero.j.command;

import com.google.gson.annotations.SerializedName;
import com.alvero.attach2.SinglePortTarget;
import com.alvero.j.sftp.Credentials;
import org.jetbrains.annotations.NotNull;

public class ConnectionConfig {

  @SerializedName("hostOptions")
  private JavaPaths hostOptions;

  @SerializedName("endPoint")
  private SinglePortTarget endPoint;

  @SerializedName("authParams")
  private Credentials authParams;

  /**
   * All three parts are required up front. Each setter replaces one part in place, so every holder
   * of this instance sees the change.
   */
  public ConnectionConfig(@NotNull JavaPaths hostOptions, @NotNull SinglePortTarget endPoint, @NotNull Credentials authParams) {
    this.hostOptions = hostOptions;
    this.endPoint = endPoint;
    this.authParams = authParams;
  }

  @NotNull
  public SinglePortTarget getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(@NotNull SinglePortTarget endPoint) {
    this.endPoint = endPoint;
  }

  @NotNull
  public JavaPaths getHostOptions() {
    return hostOptions;
  }

  public void setHostOptions(@NotNull JavaPaths hostOptions) {
    this.hostOptions = hostOptions;
  }

  @NotNull
  public Credentials getAuthParams() {
    return authParams;
  }

  public void setAuthParams(@NotNull Credentials authParams) {
    this.authParams = authParams;
  }

}
