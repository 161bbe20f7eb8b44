/*
 * Ties the panel to StampedRefresher for its snapshot; each refresh2 callback requests a full
 * rebuild through refresh(true).
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JComponent;

class RefreshOnUpdate extends StampedRefresher {

  final CallTreePanel panel;

  RefreshOnUpdate(CallTreePanel panel, SnapshotDatabase snapshot, JComponent reference) {
    super(snapshot, reference);
    this.panel = panel;
  }

  @Override
  protected void refresh2() {
    this.panel.refresh(true);
  }
}
