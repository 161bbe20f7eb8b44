/*
 * Brackets Gradle task execution with a gradleTask start event carrying the task path and a
 * matching end event. The end event carries the task failure as its error, plus the skipped flag.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;
import com.alvero.util.Assertions;

public final class Gradle$Executor_execute_Probe {

  public static void onEnter(Object self) {
    String path = ProbeReflectionHelper.abstractTaskGetPath(self);
    EventWriter.getInstance().startEvent(Gradle.EVENT_GRADLE_TASK)
            .append("path", path).flush();
  }

  public static void onExit(Object self) {
    Throwable error = ProbeReflectionHelper.taskStateInternalGetFailure(self);
    // A null getSkipped result falls back to false.
    boolean skipped = Assertions.orDefault((Boolean) Assertions.invokeGetter(self, "getSkipped"), Boolean.FALSE)
            .booleanValue();
    // When the task is not skipped this stays null, and append drops it, so "skipMessage" is
    // absent.
    String skipMessage = null;
    if (skipped) {
      skipMessage = ProbeReflectionHelper.taskStateInternalGetSkipMessage(self);
    }
    EventWriter.getInstance().endEvent(Gradle.EVENT_GRADLE_TASK, error)
            .append("skipped", skipped)
            .append("skipMessage", skipMessage).flush();
  }
}
