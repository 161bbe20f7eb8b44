package com.alvero.heap.writer;

/**
 * Holds the first-scan state shared by every dumpData call: the id collector, a reusable record
 * header built for the layout's vanilla flag, and a done flag.
 */
class ScanContext extends CompressedRefDetector {
    final OidStorage oidStorage;
    final HeapRecordHeader header;
    boolean done;
    final HprofSnapshotLoader layout;

    public ScanContext(HprofSnapshotLoader layout, OidStorage storage) {
        super(layout);
        this.layout = layout;
        if (storage == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        oidStorage = storage;
        this.header = new HeapRecordHeader(layout.vanilla);
    }
}
