/*
 * Handles a record whose body is one object id. dumpData reads past the id and keeps nothing,
 * while markRefs resolves it through the pass's OidIndex and registers that object as a
 * SYSTEM_CLASS root on the owning loader. Both methods consume the same bytes, so the stream stays
 * aligned for the next record.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

class ArrayRecordVisitor implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    ArrayRecordVisitor(HprofSnapshotLoader loader) {
        super();
        this.owner = loader;
    }

    @Override
    public void dumpData(SnapshotFileReader in, ScanContext context) throws IOException {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        HprofSnapshotLoader.skipId(owner, in);
    }

    @Override
    public void markRefs(SnapshotFileReader in, PassState task) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (task == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        int oid = task.oidIndex.indexOf(HprofSnapshotLoader.readId(owner, in));
        HprofSnapshotLoader.addRoot(owner, oid, GcRootType.SYSTEM_CLASS, 0, 0);
    }
}
