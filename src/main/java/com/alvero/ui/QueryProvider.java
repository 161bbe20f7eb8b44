/*
 * Compare-snapshots action pinned to one SnapshotDatabase. getBaseSnapshot uses the context only
 * for its null check and always returns the database given at construction, so the comparison base
 * stays fixed.
 */
package com.alvero.ui;

import com.alvero.actions.CompareSnapshotsAction;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.ViewContext;

final class QueryProvider extends CompareSnapshotsAction {
  private final SnapshotDatabase source;

  public QueryProvider(SnapshotDatabase source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.source = source;
    setActionClass(CompareSnapshotsAction.class);
  }

  @Override
  protected SnapshotDatabase getBaseSnapshot(ViewContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return source;
  }
}
