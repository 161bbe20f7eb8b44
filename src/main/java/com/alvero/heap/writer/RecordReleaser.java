/*
 * A consumer that casts each non-null item handed to handle to ClassSizer and calls its
 * computeSize. A null item fails with IllegalArgumentException, and an item of any other type
 * fails with ClassCastException.
 */
package com.alvero.heap.writer;

import com.alvero.util.AbstractConsumer;

class RecordReleaser extends AbstractConsumer {
    final HprofSnapshotLoader owner;

    public RecordReleaser(HprofSnapshotLoader owner) {
        this.owner = owner;
    }

    protected void release(ClassSizer tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        tracker.computeSize();
    }

    @Override // com.alvero.util.AbstractConsumer
    protected void handle(Object arg0) {
        if (arg0 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        release((ClassSizer) arg0);
    }
}
