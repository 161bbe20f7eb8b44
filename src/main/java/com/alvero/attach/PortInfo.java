/*
 * Carries a port number, serialized by Gson under the key "port"; 0 means no port.
 */
package com.alvero.attach;

import com.google.gson.annotations.SerializedName;

public class PortInfo {
  @SerializedName("port")
  public final int port;

  public PortInfo(int port) {
    this.port = port;
  }

  public boolean hasPort() {
    return port != 0;
  }
}
