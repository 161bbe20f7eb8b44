/*
 * onEnter returns whether it wrote a junitSuite start, and onExit takes that flag. This way an end
 * event is written only for suites whose start was written.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class JUnitTests$Suite_run_Probe {

  public static boolean onEnter(Object self) {
    Object description = Assertions.invokeGetter(self, "getDescription");
    EventWriter writer = EventWriter.getInstance();
    String className = Assertions.invokeGetterString(description, "getClassName");
    String displayName = Assertions.invokeGetterString(description, "getDisplayName");
    // A description whose class name and display name both read "null" gets no events.
    if (className.equals("null") && displayName.equals("null")) {
      return false;
    }
    writer.startEvent("junitSuite")
            .append("class", className)
            .append("name", displayName).flush();
    return true;
  }

  public static void onExit(boolean active) {
    if (!active) {
      return;
    }
    EventWriter.getInstance().endEvent("junitSuite").flush();
  }
}
