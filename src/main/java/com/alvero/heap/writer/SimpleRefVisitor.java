package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

/**
 * Handles a JNI global root record made of two object ids. dumpData skips both ids. markRefs
 * resolves the first id through OidIndex and reads past the second. It then registers the root
 * with both extra values zero.
 */
class SimpleRefVisitor implements ObjectVisitor {
    final HprofSnapshotLoader layout;

    SimpleRefVisitor(HprofSnapshotLoader layout) {
        this.layout = layout;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        layout.skipObjectId(r);
        layout.skipObjectId(r);
    }

    @Override
    public void markRefs(SnapshotFileReader r, PassState s) {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (s == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        // An unknown or zero id resolves to index 0.
        final int tId = s.oidIndex.indexOf(layout.readObjectId(r));
        // Read only to move past the second id.
        layout.readObjectId(r);
        // JNI global root (its second id is the global reference).
        layout.processSimpleRoot(tId, GcRootType.JNI_GLOBAL, 0, 0);
    }

}
