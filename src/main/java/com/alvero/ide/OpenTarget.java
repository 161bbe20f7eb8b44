/*
 * Abstract target that opens itself against a snapshot database and gives a label for the action's
 * title.
 */
package com.alvero.ide;

import com.alvero.snapshot.SnapshotDatabase;

import org.jetbrains.annotations.NotNull;

public abstract class OpenTarget {

  protected OpenTarget() {
  }

  public abstract void open(@NotNull SnapshotDatabase db);

  @NotNull
  public abstract String getLabel();
}
