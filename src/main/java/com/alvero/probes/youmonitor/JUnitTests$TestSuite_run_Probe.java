/*
 * Writes a junitSuite start event with the suite's class and name on entry, and an unconditional
 * junitSuite end event on exit.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class JUnitTests$TestSuite_run_Probe {

  public static void onEnter(Object self) {
    EventWriter.getInstance()
            .startEvent("junitSuite")
            .append("class", self.getClass().getName())
            .append("name", Assertions.invokeGetterString(self, "getName"))
            .flush();
  }

  public static void onExit() {
    EventWriter.getInstance().endEvent("junitSuite").flush();
  }
}
