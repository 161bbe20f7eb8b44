/*
 * Handles a record made of an object id followed by two ints. dumpData only reads past these
 * fields. markRefs resolves the id, registers the object as a THREAD root with the first int as
 * its serial, and records the pair serial to object in the pass's intQueue. Both paths read the
 * same field sequence, so the stream stays aligned.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

class ClassRecordVisitor implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    ClassRecordVisitor(HprofSnapshotLoader loader) {
        super();
        this.owner = loader;
    }

    @Override
    public void dumpData(SnapshotFileReader in, ScanContext context) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        HprofSnapshotLoader.readId(owner, in);
        in.getBlockSize();
        HprofSnapshotLoader.skipInt(in);
    }

    @Override
    public void markRefs(SnapshotFileReader in, PassState task) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (task == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        int oid = task.oidIndex.indexOf(HprofSnapshotLoader.readId(owner, in));
        int ser = in.getBlockSize();
        HprofSnapshotLoader.skipInt(in);
        HprofSnapshotLoader.addRoot(owner, oid, GcRootType.THREAD, ser, 0);
        task.queues.intQueue.put(ser, oid);
    }
}
