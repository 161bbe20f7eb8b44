/*
 * Shows the JVMs of a remote host reached over SSH, and connects to one of them or attaches the
 * agent to it. The SshController in sessionProxy is created and kept by RemoteAppsLoader; connect
 * does nothing until that has happened. A JVM that already runs the agent is reached through an
 * SSH port forward to its agent port. Otherwise the agent is first attached remotely, and the port
 * the attach reports is forwarded the same way. A LocalController on the forwarded local port then
 * opens a session window on the Swing event thread.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.attach2.AttachResult;
import com.alvero.j.command.ConnectionConfig;
import com.alvero.j.command.ConnectionException;
import com.alvero.j.command.HostSettings;
import com.alvero.j.command.SshController;
import com.alvero.j.sftp.SshConnection;
import com.alvero.j.sftp.SshException;
import com.alvero.snapshot.LocalController;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Log;

import java.awt.EventQueue;

import javax.swing.Icon;

class RemoteAppsNode extends ConnectionNode {
  private final ConnectionRefresher loader = new RemoteAppsLoader(this);
  final HostSettings connection;
  final ConnectionConfig remoteHost;
  /**
   * Set and cleared by RemoteAppsLoader: null before the first successful refresh and after an SSH
   * failure.
   */
  SshController sessionProxy;//for agent attach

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
    Icon result = remoteIcon;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  protected String getTitle() {
    String host = remoteHost.getEndPoint().getHost();
    String result = "Applications running on " + host;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public ConnectionRefresher getRefresher() {
    ConnectionRefresher result = loader;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
  //endregion


  public RemoteAppsNode(HostSettings connection, AppsPanel root) {
    super(root);
    if (connection == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (root == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.connection = connection;
    this.remoteHost = connection.getHostController();

    if (connection.getUseTunnel()) {
      // The tunnel is set on the endpoint, so the SshController the loader builds from remoteHost
      // goes through it.
      remoteHost.getEndPoint().setChain(connection.getTunnel());
    }
  }

  @Override
  public void connect(ProcessInfo2 app, String jfrEvents) {
    if (app == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Without a session no remote action is possible, so the call returns without feedback.
    if (sessionProxy == null) {
      return;
    }
    if (app.isAgentActive() && jfrEvents != null) {
      Asserts.fail();
    }
    if (app.isAgentActive()) {
      new ProgressDialog("Connecting to Application...", 1, tracker -> {
        connectThroughProxy(app.getAgentInfo().port, sessionProxy.getRemoteSession(), tracker);
      });
    } else {
      final int pid = app.pid;
      String name = app.getSessionName();
      attachAgent(pid, name, jfrEvents);
    }
  }

  /**
   * loadLast carries the JFR event setting passed to connect and is handed unchanged to
   * attachToVm.
   */
  private void attachAgent(int pid, String sessionName, String loadLast) {
    if (sessionProxy == null) Asserts.fail();
    Log.info("Attaching agent to: PID=" + pid + " " + sessionName);
    new ProgressDialog("Connecting to Application...", 0, tracker -> {
      tracker.setText("Attaching profiler agent...");
      tracker.setIndeterminate(true);

      AttachResult result;
      try {
        result = sessionProxy.attachToVm(pid, loadLast);
      } catch (SshException | ConnectionException e) {
        Log.error(e);
        throw new CleanupException(e.getMessage());
      }
      if (result.hasError()) {
        showAttachFailure(":\n\n" + result.getErrorMessage(), ConfigHelpTopics.remoteProfiling);
        return;
      }

      // The list is refreshed before connecting, so the newly attached process shows its agent.
      loader.refresh();
      tracker.setText("Connecting to Application...");
      connectThroughProxy(result.port, sessionProxy.getRemoteSession(), tracker);
    });
  }

  /**
   * Forwards a local port to the given port on the remote loopback address over myProxy, then
   * wraps it in a LocalController that keeps the proxy and a host:port label. Example: agent port
   * 10001 on a host named srv gives the label srv:10001, whatever local port was chosen.
   */
  private static void connectThroughProxy(int port, SshConnection myProxy, ProgressTracker tracker) {
    if (myProxy == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (tracker == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // forward a local port to the agent port on the remote loopback interface
    int localPort;
    try {
      localPort = myProxy.addPortForwarding("127.0.0.1", port);
    } catch (SshException ex) {
      throw new CleanupException(ex.getMessage(), ex);
    }
    LocalController remote;
    try {
      tracker.tick();
      remote = new LocalController(localPort);
      remote.myProxy = myProxy;
      String remoteHostname = myProxy.getHost();
      remote.myRemoteHostAndPort = remoteHostname + ":" + port;
      tracker.tick();
    } catch (RuntimeException e) {
      myProxy.removePortForwarding(localPort);
      throw e;
    }
    final LocalController controller = remote;
    EventQueue.invokeLater(() -> SnapshotWindowOpener.openSessionWindow(controller));
  }

  @Override
  public void reload() {
    if (sessionProxy != null) {
      // Only the SSH session is closed here; the field itself is left set.
      sessionProxy.close();
    }
  }

  //region Constants
  private static final Icon remoteIcon = Icons.loadEntry("/remote.png", "Remote Applications");
  //endregion

}
