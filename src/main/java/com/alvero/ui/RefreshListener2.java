/*
 * Snapshot listener that, on any change, queues the welcome panel's refresh on the Swing event
 * dispatch thread.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotListener;

final class RefreshListener2 extends SnapshotListener {
    final WelcomePanel welcome;

    RefreshListener2(WelcomePanel welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onChanged() {
        SwingUtils.runOnEdt(welcome::refresh);
    }
}
