/*
 * Ends the task event and reports the task's text and its unexpanded form, as captured earlier by
 * the addText probe.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Ant$Project_fireTaskFinished_Probe {
  public static void onExit(Object p, Throwable e) {
    Object wrapper = Assertions.callObject(p, "getWrapper");

    Ant$TextAndRaw tr;
    if (wrapper == null) {
      tr = null;
    } else {
      // remove rather than get, so each captured entry is reported once and then dropped; the lock
      // is the same map monitor that the addText probe uses.
      synchronized(Ant.ourTaskConfig2TextAndRaw) {
        tr = Ant.ourTaskConfig2TextAndRaw.remove(wrapper);
      }
    }

    EventWriter.getInstance().endEvent(Ant.EVENT_ANT_TASK, e)
      .append("text", tr != null ? tr.text : null)
      .append("rawText", tr != null ? tr.raw : null)
      .flush();
  }
}
