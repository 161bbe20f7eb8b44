/*
 * Refreshes the list of JVMs on this machine by enumerating them with JvmEnumerator. It stores the
 * enumerator's unsupported flag on the owner and hands the new list to refreshAll. The owner's
 * connection list is set through a refresh listener.
 */
package com.alvero.attach.ui;

import com.alvero.attach.JvmEnumerator;
import com.alvero.attach.ProcessCpuCollector;
import com.alvero.attach.ProcessInfo2;

import java.util.List;

class LocalAppsLoader extends ConnectionRefresher {
  final LocalAppsNode owner;

  @Override
  public synchronized void doRefresh() {
    final List<ProcessInfo2> pids;
    // Without the enumerator, the error is stored on the owner right away and the previous
    // connection list stays in place.
    if (!JvmEnumerator.isEnumeratorAvailable()) {
      Exception ex = new Exception("Java processes enumeration is not available");
      owner.connectionError = ex;
      return;
    } else {
      owner.connectionError = null;
    }
    ProcessCpuCollector computer = new JvmEnumerator();
    pids = computer.collect();
    owner.hasAgentFlag = computer.isUnsupported();
    refreshAll(pids);
    setRefreshListener(() -> {
      owner.connections = pids;
    });
  }

  @Override
  protected int getRefreshInterval() {
    return 1;
  }


  //region Wiring
  LocalAppsLoader(LocalAppsNode omen) {
    super(omen);
    owner = omen;
  }
  //endregion

}
