/*
 * An object visitor that consumes exactly 8 bytes of input in both passes and records nothing.
 * dumpData and markRefs each skip forward with seek(8L), which keeps the reader aligned for
 * whatever follows.
 */
package com.alvero.heap.writer;

import java.io.IOException;

class EightByteSkipper implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    private EightByteSkipper(HprofSnapshotLoader owner) {
        this.owner = owner;
    }

    @Override // com.alvero.heap.writer.ObjectVisitor
    public void dumpData(SnapshotFileReader input, ScanContext ctx) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (ctx == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        input.seek(8L);
    }

    @Override // com.alvero.heap.writer.ObjectVisitor
    public void markRefs(SnapshotFileReader input, PassState state) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (state == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        input.seek(8L);
    }

    /**
     * The CpuSampleVisitor argument is ignored, and this delegates to the private constructor.
     */
    public EightByteSkipper(HprofSnapshotLoader owner, CpuSampleVisitor tag) {
        this(owner);
    }
}
