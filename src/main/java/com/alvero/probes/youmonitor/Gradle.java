/*
 * Writes one gradleBuild start event and one end event per outermost build; nested builds only
 * move a depth counter. In a daemon, a start whose YOUMONITOR_CAUSE variable is set first ensures
 * a session is started, and the outermost end closes the session. The end event carries the root
 * project's name, directory and build file, read by reflection.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WeakKeyMap;
import com.alvero.runtime.CallbackProxy;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Gradle support:
 * 1. Root build
 * 2. Task
 */
public class Gradle {

  public static final String EVENT_GRADLE_BUILD = "gradleBuild";
  public static final String EVENT_GRADLE_TASK = "gradleTask";
  /**
   * Decides whether builds are tied to sessions passed in through the environment.
   */
  static boolean ourIsDaemon = false;
  /**
   * Current build nesting depth; only transitions from 0 and back to 0 write events.
   */
  private static int ourNestedBuildCounter = 0;
  // keys are ExecHandleRunner instances, values are ids of their cause events
  static final WeakKeyMap<Object, String> ourRunner2Cause = new WeakKeyMap<>();

  static void onBuildStart() {
    // The post-increment lets only the first call proceed. For the calls start, start, end, end
    // the counter goes 1, 2, 1, 0, and only the first start and the last end write events.
    if (ourNestedBuildCounter++ > 0) {
      return;
    }
    if (ourIsDaemon) {
      String cause = CallbackProxy.getInstance().getEnv(EventWriterBase.ENV_KEY_CAUSE);
      if (!StringUtils.isEmpty(cause)) {
        EventWriter.ensureSessionStarted();
      }
    }
    EventWriter.getInstance().startEvent(EVENT_GRADLE_BUILD).flush();
  }

  static void onBuildEnd(Object self, Object buildResult, @Nullable Throwable error) {
    if (--ourNestedBuildCounter > 0) {
      return;
    }
    Object gradle = Assertions.invokeGetter(self, "getGradle");
    Object rootProject = Assertions.invokeGetter(gradle, "getRootProject");
    String rootProjectName = Assertions.invokeGetterString(rootProject, "getName");
    String rootProjectDirectory = Assertions.asString(Assertions.invokeGetter(rootProject, "getRootDir"));
    String rootProjectBuildFile = Assertions.asString(Assertions.invokeGetter(rootProject, "getBuildFile"));
    Throwable buildError = error;
    // When a build result is given, its failure replaces the error argument, even if that failure
    // is null.
    if (buildResult != null) {
      buildError = (Throwable) Assertions.invokeGetter(buildResult, "getFailure");
    }
    EventWriter.getInstance().endEvent(EVENT_GRADLE_BUILD, buildError)
            .append("rootProject", rootProjectName)
            .append("rootDir", rootProjectDirectory)
            .append("buildFile", rootProjectBuildFile)
            .flush();

    // The session is ended after the end event has been flushed, so the event is still written
    // into it.
    if (ourIsDaemon) {
      EventWriter.endSession();
    }
  }
}
