/*
 * Contract for a source returning running JVMs keyed by PID.
 */
package com.alvero.attach;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * Provides JVM snapshot
 */
public interface JvmSnapshotSource {

  @NotNull
  HashMap<Integer, ProcessInfo2> collectJvms();
}
