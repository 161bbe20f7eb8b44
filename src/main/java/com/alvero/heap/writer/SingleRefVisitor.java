package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

/**
 * Handles a root record holding a single object id. dumpData skips the id in the first scan.
 * markRefs resolves it through the pass's OidIndex and registers a MONITOR_USED root with both
 * extra values zero.
 */
class SingleRefVisitor implements ObjectVisitor {
    final HprofSnapshotLoader layout;

    SingleRefVisitor(HprofSnapshotLoader layout) {
        this.layout = layout;
    }


    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        layout.skipObjectId(r);
    }

    @Override
    public void markRefs(SnapshotFileReader r, PassState s) {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        // An unknown or zero id yields index 0, which is still passed on.
        final int oIndex = s.oidIndex.indexOf(layout.readObjectId(r));
        layout.processSimpleRoot(oIndex, GcRootType.MONITOR_USED, 0, 0);
    }
}
