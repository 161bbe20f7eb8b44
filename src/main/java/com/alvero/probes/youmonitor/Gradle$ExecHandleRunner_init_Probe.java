/*
 * Gives each runner object a fresh event id, writes a point event marked "ExecHandleRunner" with
 * that id, and records the id in Gradle.ourRunner2Cause under the runner.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.StringUtils;

public final class Gradle$ExecHandleRunner_init_Probe {

  public static void onEnter(Object fThis) {
    EventWriter writer = EventWriter.getInstance();
    String id = writer.nextEventId();
    if (StringUtils.isEmpty(id)) {
      return;
    }

    writer.pointEvent(EventWriterBase.EVENT_EMPTY)
            .append("ExecHandleRunner", true)
            .setId(id).flush();

    // The map is shared static state, so access is guarded by locking on it.
    synchronized (Gradle.ourRunner2Cause) {
      Gradle.ourRunner2Cause.put(fThis, id);
    }
  }
}
