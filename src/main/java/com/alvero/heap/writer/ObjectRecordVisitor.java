/*
 * Handles a record of an object id followed by one int. dumpData reads past both fields, while
 * markRefs resolves the id and registers the object as a HELD_BY_JVM root, passing the int as the
 * root's extra value. Both read the same bytes, so the stream position stays aligned.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

class ObjectRecordVisitor implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    ObjectRecordVisitor(HprofSnapshotLoader loader) {
        super();
        this.owner = loader;
    }

    @Override
    public void dumpData(SnapshotFileReader in, ScanContext context) throws IOException {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        HprofSnapshotLoader.skipId(owner, in);
        in.getBlockSize();
    }

    @Override
    public void markRefs(SnapshotFileReader in, PassState task) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (task == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        int oid = task.oidIndex.indexOf(HprofSnapshotLoader.readId(owner, in));
        int cid = in.getBlockSize();
        HprofSnapshotLoader.addRoot(owner, oid, GcRootType.HELD_BY_JVM, cid, 0);
    }
}
