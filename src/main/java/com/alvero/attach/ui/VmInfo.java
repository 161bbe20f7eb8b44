/*
 * Holds the VM details that AgentAppsLoader parses from an agent's JSON with Gson. Gson creates
 * instances through the private no-argument constructor, so a missing key keeps the default given
 * here.
 */
package com.alvero.attach.ui;

import com.google.gson.annotations.SerializedName;

class VmInfo {
  @SerializedName("user")
  String user;
  @SerializedName("commandLine")
  String commandLine;

  /**
   * -1 is the default when the JSON gives no CPU time.
   */
  @SerializedName("cpuTimeNs")
  long cpuTimeNs = -1;
  @SerializedName("timeNs")
  long timeNs;
  @SerializedName("cpuCount")
  int cpuCount = 1;

  private VmInfo() {
  }
}
