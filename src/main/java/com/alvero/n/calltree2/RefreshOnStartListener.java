/*
 * Session-stamped refresher whose callback marks the call tree stale and rebuilds it, deferring
 * the rebuild while the panel is hidden.
 */
package com.alvero.n.calltree2;

import javax.swing.JComponent;

import com.alvero.snapshot.SnapshotDatabase;

class RefreshOnStartListener
        extends StampedRefresher {
    final CallTreeView panel;

    RefreshOnStartListener(CallTreeView view, SnapshotDatabase ssn, JComponent relatedComponent) {
        super(ssn, relatedComponent);
        this.panel = view;
    }

    @Override
    protected void refresh2() {
        this.panel.refresh(true);
    }
}
