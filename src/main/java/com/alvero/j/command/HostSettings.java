/*
 * Persisted per-host connection settings that Gson reads and writes under the annotated names.
 * They cover a direct agent target, an SSH controller connection with its Java paths and
 * credentials, and an optional tunnel chain, plus switches for using the controller and the
 * tunnel. A transient instance id is left out of the JSON and gives each object created in this
 * process its own number.
 */
package com.alvero.j.command;

import com.google.gson.annotations.SerializedName;
import com.alvero.attach2.AttachTarget;
import com.alvero.attach2.ConnectionChain;
import com.alvero.attach2.SinglePortTarget;
import com.alvero.j.sftp.PasswordCredentials;

import java.util.concurrent.atomic.AtomicInteger;

public class HostSettings {

  /**
   * Shared by all instances; incrementAndGet keeps ids distinct across threads, starting at 1.
   */
  private static final AtomicInteger instanceCounter = new AtomicInteger();

  @SerializedName("name")
  private String name = "";
  @SerializedName("directAgent")
  private AttachTarget directAgent;
  @SerializedName("hostController")
  private final ConnectionConfig hostController;
  @SerializedName("useController")
  private boolean useController = false;
  @SerializedName("tunnel")
  private ConnectionChain tunnel;
  @SerializedName("useTunnel")
  private boolean useTunnel;
  @SerializedName("expanded")
  public boolean expanded;

  private transient int instanceId;


  /**
   * The defaults are an agent on an empty host with port range "10001-10010", a controller on port
   * 22 with an empty password, no tunnel, and the tunnel switch on.
   */
  public HostSettings() {
    this.directAgent = new AttachTarget("", "10001-10010");
    this.hostController = new ConnectionConfig(new JavaPaths(), new SinglePortTarget("", 22),
        new PasswordCredentials("", new byte[0]));
    this.tunnel = null;
    this.useTunnel = true;
    this.instanceId = instanceCounter.incrementAndGet();
  }

  public String getName() {
    // An empty name falls back to the agent host, so name "" with host "db1" returns "db1".
    String name = !(this.name.isEmpty()) ? this.name : this.directAgent.getHost();
    if (name == null) { throw new IllegalStateException("Method must not return null"); }
    return name;
  }

  public void setName(String name) {
    if (name == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    this.name = name;
  }

  public AttachTarget getDirectAgent() {
    AttachTarget agent = this.directAgent;
    if (agent == null) { throw new IllegalStateException("Method must not return null"); }
    return agent;
  }

  public void setDirectAgent(AttachTarget directAgent) {
    if (directAgent == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    this.directAgent = directAgent;
  }

  public ConnectionConfig getHostController() {
    ConnectionConfig controller = this.hostController;
    if (controller == null) { throw new IllegalStateException("Method must not return null"); }
    return controller;
  }

  public boolean getUseController() {
    return this.useController;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }

  public ConnectionChain getTunnel() {
    // May return null, which is the default set by the constructor.
    return this.tunnel;
  }

  public void setTunnel(ConnectionChain tunnel) {
    this.tunnel = tunnel;
  }

  public boolean getUseTunnel() {
    return this.useTunnel;
  }

  public void setUseTunnel(boolean useTunnel) {
    this.useTunnel = useTunnel;
  }

  public int getInstanceId() {
    return this.instanceId;
  }

  public void setInstanceId(int instanceId) {
    // Replaces the counter-assigned id, so uniqueness then rests on the caller.
    this.instanceId = instanceId;
  }

}
