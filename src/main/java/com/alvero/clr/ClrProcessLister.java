/*
 * Builds the set of managed processes for the CPU collector. It merges PIDs from the native query
 * with PIDs printed by the 64-bit tools executable, and keys them by PID so a process reported by
 * both sources appears once. It then drops entries whose session description is profiler-ui, and
 * entries that have no agent port and an empty session name.
 */
package com.alvero.clr;

import com.alvero.attach.ProcessCpuCollector;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessInfo2;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClrProcessLister extends ProcessCpuCollector {
  @Override
  protected HashMap<Integer, ProcessInfo2> newProcessMap() {
    // Only a 64-bit JVM is expected to reach this path; any other JVM fails fast.
    if (!AgentLocator.is64BitJvm())
      throw new RuntimeException("unexpected");
    HashMap<Integer, ProcessInfo2> map = new HashMap<Integer, ProcessInfo2>();
    try {
      addProcesses(map, CLRNatives.getManagedProcesses().split("\n"));
      // processes reported by AlveRoTools
      addProcesses(map, new ProcessCommand(runTools(true, "--enum-clr-processes")).setEnvironment("ALVERO_UNITED_LOG", "1").executeSafely().stdout);
    } catch (Exception e) {
      // A failure in either query is logged, and the map keeps whatever PIDs were added before it.
      Log.error(e);
    }
    for (Iterator<Map.Entry<Integer, ProcessInfo2>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
      ProcessInfo2 value = iterator.next().getValue();
      if ("profiler-ui".equals(value.getSessionDesc()) || value.getAgentInfo().port == 0 && value.getSessionName().isEmpty()) {
        iterator.remove();
      }
    }
    if (map == null)
      throw new IllegalStateException("Method must not return null");
    return map;
  }

  public static void addProcesses(HashMap<Integer, ProcessInfo2> map, String[] pids) {
    if (map == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    for (String pid2 : pids) {
      // Any entry that does not give a positive PID is skipped, such as the blank text left after
      // a trailing newline in the split output.
      int pid = StringUtils.parseIntOrDefault(pid2, 0);
      if (pid <= 0)
        continue;
      ProcessInfo2 newValue = new ProcessInfo2(pid, new ProcessInfo(pid, ""));
      map.put(pid, newValue);
    }
  }

  public static String[] runTools(boolean is64bit, String... args) {
    if (args == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    ArrayList<String> list = new ArrayList<String>();
    // The returned array is a command line: the resolved tool path first, then args in their given
    // order.
    list.add(AgentLocator.resolveInstallPath(is64bit ? "bin\\AlveRoTools64.exe" : "bin\\AlveRoTools.exe"));
    Collections.addAll(list, args);
    return ArrayUtil.toStringArray(list);
  }
}
