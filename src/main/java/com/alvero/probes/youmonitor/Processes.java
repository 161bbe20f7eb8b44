/*
 * Static state for the process-start probe. It holds a weak map from process object to id and a
 * set of ids, both locked through ourUnclosedPids, plus a pid helper.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WeakKeyMap;

import java.util.HashSet;

/**
 * Shared by the process-start probe: the processes started by the build and their ids.
 */
public final class Processes {
  static final boolean IS_WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

  /** Guarded by ourUnclosedPids. */
  static final WeakKeyMap<Object, Integer> ourProcess2Pid = new WeakKeyMap<Object, Integer>();
  static final HashSet<Integer> ourUnclosedPids = new HashSet<Integer>();

  private Processes() {
  }

  /** The process id, or -1 when the runtime does not tell it. */
  static int getPid(Process process) {
    try {
      // Process.pid throws UnsupportedOperationException when the implementation cannot tell the
      // id; otherwise the long is narrowed to int.
      return (int) process.pid();
    }
    catch (UnsupportedOperationException e) {
      return -1;
    }
  }
}
