/*
 * Refreshes the JVM list of a remote host over SSH through the owner's SshController. The
 * controller is created when missing. Detection and agent upload each run only until they first
 * succeed, and after that each refresh just asks for the VM list. An SSH failure drops the
 * controller and both flags, so the next refresh starts again from scratch. A ConnectionException
 * keeps the session. Results and errors always reach the owner through a refresh listener.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.j.command.ConnectionException;
import com.alvero.j.command.SshController;
import com.alvero.j.sftp.SshException;

import java.util.Arrays;
import java.util.List;

class RemoteAppsLoader extends ConnectionRefresher {
  boolean loggedIn = false;
  boolean agentInitialized = false;
  final RemoteAppsNode owner;

  @Override
  public synchronized void doRefresh() {
    ProcessInfo2[] processes;
    Exception error;
    try {
      if (owner.sessionProxy == null) {
        owner.sessionProxy = new SshController(owner.remoteHost);
      }
      // Detection must succeed before the upload; the flags record which steps are done, so a
      // refresh after an error resumes at the step that failed.
      if (!agentInitialized) {
        owner.sessionProxy.detect();
        agentInitialized = true;
      }
      if (!loggedIn) {
        owner.sessionProxy.uploadAgent();
        loggedIn = true;
      }
      processes = owner.sessionProxy.getVmInfos();
      error = null;
    } catch (ConnectionException ex) {
      // A connection-level error keeps the SSH session and its flags, so the next refresh retries
      // only the call that failed.
      processes = new ProcessInfo2[0];
      error = ex;
    } catch (SshException e) {
      processes = new ProcessInfo2[0];
      error = e;
      owner.sessionProxy.close();
      agentInitialized = false;
      loggedIn = false;
      owner.sessionProxy = null;
    }

    // Every path publishes a list: the VM list on success, or an empty one together with the
    // error.
    final List<ProcessInfo2> list2 = Arrays.asList(processes);
    final Exception error2 = error;
    refreshAll(list2);
    setRefreshListener(() -> {
      owner.connectionError = error2;
      owner.loaded = true;
      owner.connections = list2;
    });
  }


  //region Wiring
  RemoteAppsLoader(RemoteAppsNode omen) {
    super(omen);
    owner = omen;
  }
  //endregion

}
