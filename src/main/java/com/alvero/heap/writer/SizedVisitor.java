package com.alvero.heap.writer;

import java.io.IOException;

/**
 * Base for visitors of records that have a body to size. markRefs is fixed here and passes the
 * record with this visitor to layout.heapReader. Subclasses supply measure, which reads a header
 * into RecordWriter and returns the body's byte length. They also supply scan, which later turns
 * the stored record into heap data.
 */
abstract class SizedVisitor implements ObjectVisitor {
    final HprofSnapshotLoader layout;

    public SizedVisitor(HprofSnapshotLoader layout) {
        this.layout = layout;
    }

    @Override
    final public void markRefs(SnapshotFileReader r, PassState state) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (state == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        // In normal record order all class dumps precede the first instance, whose size needs them.
        if (layout.vanilla && !layout.androidOrder)
            layout.finish();
        layout.heapReader.readRecord(r, this);
    }

    abstract public void scan(Worker worker,
            RecordWriter record) throws IOException;

    abstract public long measure(SnapshotFileReader r, MainThreadWorker mapper,
            RecordWriter record);
}
