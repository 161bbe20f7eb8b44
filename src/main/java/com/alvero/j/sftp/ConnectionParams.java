/*
 * Holds the endpoint and credentials for one SSH connection. The SerializedName keys fix the JSON
 * field names Gson reads and writes, so renaming the Java fields does not change the serialized
 * form. SshConnection reads both values when it opens a session.
 */
package com.alvero.j.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.attach2.Endpoint;
import org.jetbrains.annotations.NotNull;

public class ConnectionParams {

  @SerializedName("hostPort")
  private Endpoint hostPort;

  @SerializedName("authParams")
  private Credentials authParams;

  public ConnectionParams(final @NotNull Endpoint hostPort, final @NotNull Credentials authParams) {
    this.hostPort = hostPort;
    this.authParams = authParams;
  }

  public @NotNull Endpoint getHostPort() {
    return this.hostPort;
  }

  public void setHostPort(final @NotNull Endpoint hostPort) {
    this.hostPort = hostPort;
  }

  public @NotNull Credentials getAuthParams() {
    return this.authParams;
  }

  public void setAuthParams(final @NotNull Credentials authParams) {
    this.authParams = authParams;
  }

}
