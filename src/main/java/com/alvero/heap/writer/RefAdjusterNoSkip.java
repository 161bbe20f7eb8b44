/*
 * A visitor for a record holding only an ID. dumpData skips the ID. markRefs reads it, maps it to
 * an object index via state.oidIndex and adds that index as a HELD_BY_JVM root, passing zero for
 * the other two arguments. Both passes consume only the ID.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.GcRootType;

import java.io.IOException;

class RefAdjusterNoSkip implements ObjectVisitor {
    final HprofSnapshotLoader owner;

    RefAdjusterNoSkip(HprofSnapshotLoader owner) {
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
    }

    @Override // com.alvero.heap.writer.ObjectVisitor
    public void markRefs(SnapshotFileReader input, PassState state) {
        if (input == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (state == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        int objectId = state.oidIndex.indexOf(this.owner.readId(input));
        this.owner.addRoot(objectId, GcRootType.HELD_BY_JVM, 0, 0);
    }

    /**
     * The CpuSampleVisitor argument is ignored, and this delegates to the one-argument
     * constructor.
     */
    public RefAdjusterNoSkip(HprofSnapshotLoader owner, CpuSampleVisitor tag) {
        this(owner);
    }
}
