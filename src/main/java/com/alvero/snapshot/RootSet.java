/*
 * Pool of EventRef markers, each sized to owner's current table row count. store2 goes to the
 * MarkerPool superclass, while owner decides the sizing.
 */
package com.alvero.snapshot;

class RootSet extends MarkerPool<EventRef> {

    final SnapshotDatabase owner;

    public RootSet(SnapshotDatabase store, SnapshotDatabase store2) {
        super(store2);
        this.owner = store;
    }

    protected EventRef createBits() {
        return new EventRef(identifier, owner.getTableRowCount());
    }

    @Override
    protected boolean fitsCapacity(int capacity) {
        return capacity == owner.getTableRowCount();
    }

    @Override
    protected EventRef createMarker() {
        EventRef bits = createBits();
        if (bits == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return bits;
    }
}
