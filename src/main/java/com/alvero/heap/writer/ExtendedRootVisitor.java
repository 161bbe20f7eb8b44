/*
 * Handles one record kind in two passes: dumpData only moves past the record, and markRefs reads
 * it and registers a MONITOR_USED GC root.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

/**
 * Monitor roots held through JNI (sub-tag 142): object id, thread serial and stack depth.
 */
class ExtendedRootVisitor implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    ExtendedRootVisitor(HprofSnapshotLoader owner) {
        this.owner = owner;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        owner.skipId(r);
        // Skips the two 4-byte values after the id, which are the thread serial and the stack
        // depth.
        r.seek(8L);
    }

    @Override
    public void markRefs(SnapshotFileReader r, PassState state) {
        int objectId = state.oidIndex.indexOf(owner.readId(r));
        // The thread serial is read first and passed to addRoot; the depth is read only to move
        // past it.
        int threadSerial = r.getBlockSize();
        r.getBlockSize(); // stack depth
        owner.addRoot(objectId, GcRootType.MONITOR_USED, threadSerial, 0);
    }
}
