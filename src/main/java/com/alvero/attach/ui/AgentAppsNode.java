/*
 * Shows a remote host's JVMs that were started with the profiler agent, and opens a session window
 * for one of them. The host's AttachTarget comes from the HostSettings and gets the SSH tunnel
 * chain when tunnelling is on. An AgentAppsLoader fills the node's connection list. connect looks
 * up the host-side port matching the chosen agent and builds a LocalController on the Swing event
 * thread. reload closes the AttachTarget.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.attach2.AttachTarget;
import com.alvero.attach2.Endpoint;
import com.alvero.j.command.HostSettings;
import com.alvero.snapshot.LocalController;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.triggers.SnapshotWindowOpener;

import java.awt.EventQueue;

import javax.swing.Icon;

class AgentAppsNode extends ConnectionNode {
  /**
   * Built in a field initializer with this, before the constructor sets connection and remoteHost;
   * the loader only reads remoteHost inside doRefresh, by which time it is set.
   */
  private final ConnectionRefresher loader = new AgentAppsLoader(this, null);
  final HostSettings connection;
  final AttachTarget remoteHost;

  @Override
  public void connect(ProcessInfo2 app, String jfrEvents) {
    if (app == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Port 0 means the row carries no agent port, so there is nothing to connect to.
    int port = app.getAgentInfo().port;
    if (port == 0) return;
    new ProgressDialog("Connecting to Application...", 0, tracker -> {
      int tempHostPort = port;
      Endpoint[] hosts = remoteHost.getEndpoints();
      // getEndpoints and getPorts are read as parallel arrays: the port at the index of the
      // endpoint whose port matches the agent port is used. Example: endpoint ports [10001, 10002]
      // and getPorts [20001, 20002] with agent port 10002 give 20002. With no match the agent port
      // itself is kept.
      for (int i = 0; i < hosts.length; i++) {
        if (hosts[i].getPort() == port) {
          tempHostPort = remoteHost.getPorts()[i];
          break;
        }
      }
      String originalHostname = remoteHost.getEndpoints()[0].host;
      final LocalController controller = new LocalController(originalHostname, app.getAgentInfo().port);
      controller.myRemoteHostAndPort = remoteHost.getHost() + ":" + tempHostPort;
      // The session window is opened on the event dispatch thread because the progress task runs
      // outside it.
      EventQueue.invokeLater(() -> SnapshotWindowOpener.openSessionWindow(controller));
    });
  }

  @Override
  public void reload() {
    // Only the AttachTarget is closed here.
    remoteHost.close();
  }

  //region Wiring
  @Override
  public HostSettings getConnection() {
    HostSettings result = connection;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String getDisplayName() {
    String result = connection.getName();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected Icon getIcon() {
    Icon result = agentIcon;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected String getTitle() {
    String result = "Applications running with profiler agent on " + (remoteHost.getHost());
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public ConnectionRefresher getRefresher() {
    ConnectionRefresher result = loader;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  //endregion


  public AgentAppsNode(HostSettings connection, AppsPanel root) {
    super(root);
    if (connection == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (root == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.connection = connection;
    this.remoteHost = connection.getDirectAgent();

    if (connection.getUseTunnel()) {
      // The chain set here is the one AgentAppsLoader probes for dropped connections when no agent
      // answers.
      remoteHost.setChain(connection.getTunnel());
    }
  }

  //region Constants
  private static final Icon agentIcon = Icons.loadEntry("/remote.png", "Remote applications with profiler agent");
  //endregion

}
