/*
 * Forwards the entry and exit of GradleLauncher.run to Gradle.onBuildStart and Gradle.onBuildEnd.
 * It passes the launcher, its result and any thrown error unchanged.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.Nullable;

/**
 * The root build: GradleLauncher.run(), whose launcher has getGradle() and whose BuildResult has
 * getFailure().
 */
public final class Gradle$GradleLauncher_run_Probe {

  public static void onEnter() {
    Gradle.onBuildStart();
  }

  /**
   * buildResult is null when run throws; error is then what it threw.
   */
  public static void onExit(Object self, @Nullable Object buildResult, @Nullable Throwable error) {
    Gradle.onBuildEnd(self, buildResult, error);
  }
}
