/*
 * Per-stream reader that the loader starts, feeds records to, and finishes.
 */
package com.alvero.heap.writer;

import java.io.IOException;

abstract class RecordVisitor {
    abstract void readRecord(SnapshotFileReader stream, SizedVisitor r) throws IOException;

    abstract void start();

    abstract void finish();

}
