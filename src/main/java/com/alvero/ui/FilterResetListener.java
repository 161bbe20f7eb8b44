/*
 * Drops a snapshot's cached filter data when that snapshot closes by passing it to
 * FilterManager.invalidate; FilterManager.activate registers one with the snapshot manager.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotListener;

class FilterResetListener extends SnapshotListener {
    final FilterManager manager;
    
    public FilterResetListener(final FilterManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onClosed(final SnapshotDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.manager.invalidate(db);
    }
}
