/*
 * Pairs a snapshot with an optional MethodTimeCalculator; getConfig returns the given one and
 * falls back to the snapshot's own when it was null.
 */
package com.alvero.snapshot;

import com.alvero.database.MethodTimeCalculator;

import org.jetbrains.annotations.NotNull;

public class SnapshotSource {
  private final SnapshotDatabase snapshot;
  private final MethodTimeCalculator config;

  public SnapshotSource(@NotNull SnapshotDatabase snapshot,
                        MethodTimeCalculator config) {
    this.snapshot = snapshot;
    this.config = config;
  }

  public @NotNull SnapshotDatabase getSnapshot() {
    return snapshot;
  }

  public MethodTimeCalculator getConfig() {
    return config != null ? config : snapshot.getConfig();
  }
}
