/*
 * Lists the local JVMs through the jvmstat MonitoredHost for localhost. For each active pid it
 * attaches in read mode, reads and normalizes the command line, and detaches again. It returns a
 * map from pid to ProcessInfo2. If the list of active VMs cannot be read, the result is an empty
 * map; if a single VM cannot be read, that entry gets an empty command line.
 */
package com.alvero.attach;

import com.alvero.util.StringUtils;

import java.util.HashMap;
import java.util.Set;

import sun.jvmstat.monitor.HostIdentifier;
import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

final class JvmEnumeratorImpl implements JvmSnapshotSource {
  private final MonitoredHost monitoredHost;

  public JvmEnumeratorImpl() throws Exception {
    monitoredHost = MonitoredHost.getMonitoredHost(new HostIdentifier("localhost"));
  }

  @Override
  public HashMap<Integer, ProcessInfo2> collectJvms() {
    final HashMap<Integer, ProcessInfo2> result = new HashMap<Integer, ProcessInfo2>();
    try {
      final Set<Integer> pids;
      try {
        // The cast is unchecked; activeVms is declared without a generic element type.
        pids = (Set<Integer>) monitoredHost.activeVms();
      }
      catch (Throwable ignored) {
        return result;
      }
      for (final int pid : pids) {
        final String commandLine;
        {
          String r = "";
          MonitoredVm vm = null;
          try {
            // Builds a VM identifier for this pid in read mode.
            final VmIdentifier identifier = new VmIdentifier("//" + pid + "?mode=r");
            vm = monitoredHost.getMonitoredVm(identifier, 0);
            if (vm != null) {
              r = StringUtils.normalize(MonitoredVmUtil.commandLine(vm));
            }
          }
          catch (Throwable ignore) {}
          finally {
            if (vm != null) {
              // Detaching in finally releases the VM even when reading its command line failed.
              // detach can throw MonitorException, which ends the loop and returns the pids
              // gathered so far.
              monitoredHost.detach(vm);
            }
          }
          // Stays empty when attaching or reading failed, so each active pid still gets an entry.
          commandLine = r;
        }
        final ProcessInfo2 jvmDesc = new ProcessInfo2(pid, new ProcessInfo(pid, commandLine));
        result.put(pid, jvmDesc);
      }
    }
    catch (MonitorException ignored) {
    }
    return result;
  }
}
