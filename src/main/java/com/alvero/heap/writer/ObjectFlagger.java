package com.alvero.heap.writer;

import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.util.AbstractConsumer;

/**
 * Sets the bit 8388608 in the depth of markers whose slot is a native method. Slots of 0 or below are left
 * alone.
 */
class ObjectFlagger extends AbstractConsumer {
    final HprofSnapshotLoader owner;

    public ObjectFlagger(HprofSnapshotLoader owner) {
        this.owner = owner;
    }

    protected void flag(OutOfMemoryMarker marker) {
        if (marker == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int slot = marker.getSlot();
        if (slot <= 0) {
            return;
        }
        boolean isRoot = this.owner.target.isNativeMethod(slot);
        if (isRoot) {
            int x = marker.getDepth();
            marker.setDepth(x | 8388608);
        }
    }

    @Override // com.alvero.util.AbstractConsumer
    protected void handle(Object arg0) {
        if (arg0 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        flag((OutOfMemoryMarker) arg0);
    }
}
