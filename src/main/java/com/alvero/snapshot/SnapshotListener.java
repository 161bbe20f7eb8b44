/*
 * Callback base with empty methods; SnapshotManager calls them in reverse registration order.
 */
package com.alvero.snapshot;

import org.jetbrains.annotations.NotNull;

public class SnapshotListener {
  public void onOpened(@NotNull SnapshotDatabase snapshot) {
  }

  public void onClosed(@NotNull SnapshotDatabase snapshot) {
  }

  public void onChanged() {
  }
}
