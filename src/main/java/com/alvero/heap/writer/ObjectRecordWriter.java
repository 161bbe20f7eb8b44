/*
 * Each of the three methods reads the record from its start, so they must consume id, serial
 * number, class id and length in the same order. measure stores what it reads into a RecordWriter,
 * and scan later works from that RecordWriter and the worker's buffer rather than from the file.
 */
package com.alvero.heap.writer;

import java.io.IOException;

/**
 * Instance dump records (sub-tag 33): object id, stack trace serial, class id, the length of the
 * field values and the values. dumpData stores the id, measure reads the header, and scan records
 * the instance with its shallow size and reference fields through HprofSnapshotLoader.dumpInstance.
 */
class ObjectRecordWriter extends SizedVisitor {
    ObjectRecordWriter(HprofSnapshotLoader layout) {
        super(layout);
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        ctx.header.read(r, true);
        ctx.oidStorage.addOid(layout.readObjectId(r));
        HprofSnapshotLoader.skipSerialNumber(r);
        layout.skipObjectId(r);
        // Moves past the field values, whose byte length is the value getBlockSize reads.
        r.seek(r.getBlockSize());
    }

    @Override
    public long measure(SnapshotFileReader r, MainThreadWorker mapper, RecordWriter record) {
        mapper.notifier.read(r, true);
        long oid = layout.readObjectId(r);
        HprofSnapshotLoader.skipSerialNumber(r);
        long classOid = layout.readObjectId(r);
        int length = r.getBlockSize();
        // Returns the field length, so the caller learns how many value bytes follow the header.
        record.writeArray(oid, classOid, length, r.getLength());
        return length;
    }

    @Override
    public void scan(Worker worker, RecordWriter record) throws IOException {
        OidIndex idx = worker.config;
        // record.timestamp is looked up as the object id here, and record.address is used as the
        // class id.
        int oIndex = idx.indexOf(record.timestamp);
        long classOid = record.address;
        long size;
        if (layout.vanilla) {
            // Plain HPROF gives no object size: it is the instance size of the class layout.
            ClassSizer sizer = layout.classesById.get(classOid);
            // A class with no sizer falls back to the bare object header size.
            size = sizer != null ? sizer.size : layout.objectHeaderSize();
        } else
            size = record.extraData;
        // The field values start where the worker's buffer stands before they are taken from it.
        int pos = worker.getAvailable();
        // The values array is the worker's buffer, so pos, not 0, marks where this record's fields
        // begin.
        byte[] values = worker.ensureBuffer((int) record.length);
        HeapRecorder rec = worker.writer;
        layout.dumpInstance(rec, idx, layout.checkedShallowSize(size), values, pos, record.flags, oIndex,
                classOid, idx.indexOf(classOid), record.offset, worker.scratch);
        // This runs after dumpInstance, so the instance is already recorded.
        layout.processScriptData(rec, oIndex, record.timestamp);
        // Only the profiler's own format carries the extra record data written here.
        if (!layout.vanilla)
            record.writeTo(rec, oIndex);
    }
}
