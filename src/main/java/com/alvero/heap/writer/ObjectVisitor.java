/*
 * Per-record handler: dumpData serves the first scan, markRefs the later pass.
 */
package com.alvero.heap.writer;

import java.io.IOException;

interface ObjectVisitor {
    void dumpData(SnapshotFileReader fin, ScanContext ctx) throws IOException;

    void markRefs(SnapshotFileReader r, PassState state) throws IOException;
}
