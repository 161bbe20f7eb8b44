/*
 * A visitor for a record made of one ID followed by 8 more bytes. dumpData skips both parts.
 * markRefs reads the ID, maps it to an object index through state.oidIndex, skips the 8 bytes and
 * registers that index as a HELD_BY_JVM root. Both passes consume the same bytes, so the reader
 * stays aligned.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

class RefAdjuster implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    RefAdjuster(HprofSnapshotLoader owner) {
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
        this.owner.skipId(input);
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
        int objectId = state.oidIndex.indexOf(this.owner.readId(input));
        input.seek(8L);
        this.owner.addRoot(objectId, GcRootType.HELD_BY_JVM, 0, 0);
    }

    /**
     * The CpuSampleVisitor argument is ignored.
     */
    public RefAdjuster(HprofSnapshotLoader owner, CpuSampleVisitor tag) {
        this(owner);
    }
}
