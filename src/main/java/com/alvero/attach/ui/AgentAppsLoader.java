/*
 * Refreshes the list of JVMs on remote endpoints that already run the profiler agent, by querying
 * each agent directly instead of enumerating processes. doRefresh connects the owner's
 * AttachTarget until one connect succeeds. It then asks every endpoint's agent for its details
 * through createProcessInfo and keeps the answers in a map keyed by endpoint. Results reach the
 * AgentAppsNode only through refresh listeners, which set its error, loaded flag and connection
 * list. When no agent answers, the SSH chain is probed so that a dropped connection forces a
 * reconnect on the next refresh.
 */
package com.alvero.attach.ui;

import com.alvero.api.ControllerImpl;
import com.alvero.attach.PortInfo;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessInfo2;
import com.alvero.attach2.ConnectionChain;
import com.alvero.attach2.Endpoint;
import com.alvero.j.sftp.SshConnection;
import com.alvero.j.sftp.SshException;
import com.alvero.setup.Bitness;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

class AgentAppsLoader extends ConnectionRefresher {
  /**
   * Last known process for each endpoint; an endpoint whose agent stops answering is removed, so
   * the map only holds agents that replied.
   */
  private final HashMap<Endpoint, ProcessInfo2> processes = new HashMap<>();
  /**
   * Set after a successful connect and cleared when the connection chain is found broken, so the
   * connect step runs again only when needed.
   */
  boolean listed = false;
  final AgentAppsNode owner;

  @Override
  public synchronized void doRefresh() {
    if (!listed) {
      try {
        owner.remoteHost.connect();
      } catch (SshException ex) {
        // A failed connect publishes the error and leaves listed false, so the next refresh tries
        // to connect again.
        setRefreshListener(() -> owner.connectionError = ex);
        return;
      }
      listed = true;
    }

    Endpoint[] hosts = owner.remoteHost.getEndpoints();
    if (hosts.length == 0) {
      return;
    }
    for (Endpoint host : hosts) {
      ProcessInfo2 newProcess = createProcessInfo(host.host, host.getPort());

      if (newProcess != null) {
        // put returns the entry from the previous refresh, or null on the first, and both are
        // passed on to updateProgress.
        ProcessInfo2 oldProcess = processes.put(host, newProcess);
        updateProgress(newProcess, oldProcess);
      } else {
        processes.remove(host);
      }
      // The values are copied so the listener publishes a list that later changes to the map
      // cannot alter; each call gets a copy taken after the current endpoint was handled.
      ArrayList<ProcessInfo2> list = new ArrayList<>(processes.values());
      setRefreshListener(() -> {
        owner.connectionError = null;
        owner.loaded = true;
        owner.connections = list;
      });
    }
    // The chain is probed only when no agent answered; an empty endpoint array has already
    // returned above.
    if (!processes.isEmpty()) {
      return;
    }
    // check if any connection has gone
    ConnectionChain chain = owner.remoteHost.getChain();
    if (chain == null) return;
    for (SshConnection c : chain.getConnectors()) {
      try {
        c.ensureConnected();
      } catch (SshException e) {
        owner.remoteHost.close();
        // Resetting the flag makes the next doRefresh reconnect the closed remote host before
        // querying agents again.
        listed = false;
        return;
      }
    }
  }

  /**
   * Returns null when the agent cannot be reached, which makes the caller drop the endpoint. An
   * agent of another version still gets a row, with pid 0 and an empty host id.
   */
  private ProcessInfo2 createProcessInfo(String host, int port) {
    if (host == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (port == 0) {
      throw new UnexpectedValueException(port);
    }
    VmInfo vmInfo = null;
    String sessionName;
    int pid;
    String hostId;
    try {
      ControllerImpl state = new ControllerImpl(host, port);
      sessionName = state.getSessionName();
      pid = state.getPid();
      hostId = state.getHostId();
      // VM details are optional: any failure while reading or parsing them leaves vmInfo null, and
      // the row is built without user, command line or CPU data.
      try {
        String json = state.getVmInfo();
        vmInfo = JsonUtils.gson.fromJson(json, VmInfo.class);
      } catch (Throwable ignored) {
      }
    } catch (CleanupException ex) {
      // Only a version mismatch yields a row, because that exception still carries the agent's
      // session name.
      if (!(ex.getCause() instanceof ControllerImpl.AgentVersionMismatchException)) {
        return null;
      }
      ControllerImpl.AgentVersionMismatchException cause = (ControllerImpl.AgentVersionMismatchException) ex.getCause();
      pid = 0; // the PID of an agent of another version is unknown
      sessionName = cause.mySessionName;
      hostId = "";
    }

    PortInfo portInfo = new PortInfo(port);
    String user;
    String commandLine;
    if (vmInfo != null) {
      user = vmInfo.user;
      commandLine = vmInfo.commandLine;
    } else {
      user = null;
      commandLine = null;
    }
    // A null command line gives an empty display name, so ProcessInfo always gets a non-null name.
    String displayName = StringUtils.nullToEmpty(commandLine);
    ProcessInfo process = new ProcessInfo(displayName, sessionName);
    ProcessInfo2 info = new ProcessInfo2(pid, hostId, process, user, Bitness.UNKNOWN, portInfo);
    if (vmInfo != null) {
      info.setCpuTimeNs(vmInfo.cpuTimeNs);
      info.setCpuCount(vmInfo.cpuCount);
      info.setTimeNs(vmInfo.timeNs);
    }
    return info;
  }


  //region Wiring
  private AgentAppsLoader(AgentAppsNode remoteAppsNode) {
    super(remoteAppsNode);
    owner = remoteAppsNode;
  }

  public AgentAppsLoader(AgentAppsNode node, EmptyNode emptyNode) {
    this(node);
  }
  //endregion

}
