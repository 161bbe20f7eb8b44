package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

/**
 * Handles a native-stack root record made of an object id and one value. dumpData skips both in
 * the first scan. markRefs resolves the id through OidIndex and registers a NATIVE_STACK root that
 * carries the read value and zero.
 */
class ValueRefVisitor implements ObjectVisitor {
    final HprofSnapshotLoader layout;

    ValueRefVisitor(HprofSnapshotLoader layout) {
        this.layout = layout;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        layout.skipObjectId(r);
        // The value is read only to move past it.
        r.getBlockSize();
    }

    @Override
    public void markRefs(SnapshotFileReader r, PassState s) {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // An unknown or zero id resolves to index 0.
        int tId = s.oidIndex.indexOf(layout.readObjectId(r));
        int x = r.getBlockSize();
        // Native stack root of the thread with the read serial.
        layout.processSimpleRoot(tId, GcRootType.NATIVE_STACK, x, 0);
    }

}
