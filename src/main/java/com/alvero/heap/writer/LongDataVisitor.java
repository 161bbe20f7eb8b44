/*
 * Handles a stack-local root record made of an object id and two further values. In the first scan
 * dumpData only moves the reader past the record. In the later pass markRefs resolves the id
 * through the pass's OidIndex and turns the two values into a trace value with vanillaTrace. It
 * then registers a STACK_LOCAL root.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

class LongDataVisitor implements ObjectVisitor {
    final HprofSnapshotLoader layout;

    LongDataVisitor(HprofSnapshotLoader layout) {
        this.layout = layout;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        layout.skipObjectId(r);
        // The two values are read only to move the reader past them.
        r.getBlockSize();
        r.getBlockSize();
    }

    @Override
    public void markRefs(SnapshotFileReader r, PassState s) {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        // Java frame root: thread serial and frame number, which give the trace of the frame.
        final int tId = s.oidIndex.indexOf(layout.readObjectId(r));
        int x = r.getBlockSize();
        int y = r.getBlockSize();
        int value = layout.vanillaTrace(s.cancelToken, s.queues, x, y, false);
        layout.processSimpleRoot(tId, GcRootType.STACK_LOCAL, x, value);
    }

}
