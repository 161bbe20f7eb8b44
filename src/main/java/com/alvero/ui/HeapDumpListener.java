/*
 * Action bound to one SnapshotDatabase that calls CloseSnapshotAction.closeSnapshot on it when
 * performed. perform rejects a null context, casts it to ViewContext and delegates to
 * takeSnapshot, which uses the context only for its null check.
 */
package com.alvero.ui;

import com.alvero.actions.CloseSnapshotAction;
import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class HeapDumpListener extends RecentSessionAction {
  private final SnapshotDatabase source;

  public HeapDumpListener(SnapshotDatabase source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.source = source;
    // The action class is set to CloseSnapshotAction, matching the static call made in
    // takeSnapshot.
    setActionClass(CloseSnapshotAction.class);
  }

  public void takeSnapshot(ViewContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    CloseSnapshotAction.closeSnapshot(source);
  }

  @Override
  public void perform(UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    takeSnapshot((ViewContext) ctx);
  }
}
