package com.alvero.heap.writer;

import com.alvero.ui.ProgressTracker;
import com.alvero.util.Assertions;

import java.io.IOException;

/**
 * Handles object-array records in three steps. In the first scan dumpData stores the array id and
 * skips the elements. measure then reads the header into RecordWriter and returns the byte length
 * of the element block. scan later reads the element ids from the worker's sink and records the
 * array and its references on HeapRecorder, along with whether every element points to the same
 * object.
 */
class ObjectArrayScanner extends SizedVisitor {
    final HprofSnapshotLoader layout2;

    ObjectArrayScanner(HprofSnapshotLoader layout) {
        super(layout);
        layout2 = layout;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null"); // $NON-NLS-1$
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        ctx.header.read(r, true);
        long oid = layout2.readObjectId(r);
        ctx.oidStorage.addOid(oid);
        HprofSnapshotLoader.skipSerialNumber(r);
        long size = r.getBlockSize();
        layout2.skipObjectId(r);
        // skip elements
        r.seek(size * layout2.idSize());
        ctx.addObjectArray(oid, size);
    }

    @Override
    public long measure(SnapshotFileReader r, MainThreadWorker mapper,
            RecordWriter record) {
        if (mapper == null)
            throw new IllegalArgumentException("Parameter 2 must not be null"); // $NON-NLS-1$
        mapper.notifier.read(r, true);
        long oid = layout2.readObjectId(r);
        HprofSnapshotLoader.skipSerialNumber(r);
        long size = r.getBlockSize();
        long klass = layout2.readObjectId(r);
        // measure reads no elements; the caller gets the length of the element block that follows.
        long recordBodySize = size * layout2.idSize();
        record.writeRef(oid, klass, size);
        return recordBodySize;
    }

    @Override
    public void scan(Worker worker, RecordWriter record) {
        worker.bytesWritten++;
        SnapshotSink sink = worker.getSink();
        OidIndex idx = worker.config;
        int oIndex = idx.indexOf(record.timestamp);
        // Element counts above Integer.MAX_VALUE are capped to fit the int loop and addInstance.
        int length = Assertions.limit(record.length, Integer.MAX_VALUE);
        int kIndex = idx.indexOf(record.address);
        long objectSize;
        if (layout2.vanilla) {
            // Element width is 8 only for uncompressed 8-byte ids, else 4. With 3 elements of
            // width 4, the header plus 4 plus 12 bytes is aligned and then passed to storedSize.
            long originalSize = (long) (layout2.bigIds && !layout2.compressedIds ? 8 : 4) * length;
            objectSize = HprofSnapshotLoader.storedSize(
                    HprofSnapshotLoader.alignSize(layout2.objectHeaderSize() + 4 + originalSize));
        } else
            objectSize = record.extraData;
        HeapRecorder rec = worker.writer;
        rec.addInstance(oIndex, kIndex, record.flags, objectSize, length);
        layout2.processScriptData(rec, oIndex, record.timestamp);
        // Only a non-empty array can be flagged as all-same, and null elements count as index 0 in
        // the comparison.
        boolean allSame = length > 0;
        int first = 0;
        for (int i = 0; i < length; ++i) {
            long oid = layout2.readObjectId(sink);
            int index;
            if (oid != 0) {
                index = idx.indexOf(oid);
                // Positions passed to addRef are one-based; null elements add no reference.
                rec.addRef(oIndex, index, i + 1);
            } else
                index = 0;
            if (i == 0)
                first = index;
            else if (allSame && index != first)
                allSame = false;
            // Progress is reported once every 16,777,216 elements, so huge arrays update the
            // tracker without slowing small ones.
            if (i > 0 && (i & 0xFFFFFF) == 0)
                ProgressTracker.getCurrent().setProgress(sink.getLength(), layout2.fileLength);
        }

        if (allSame)
            rec.addArraySame(oIndex);
        // Outside the vanilla layout the record writes its own stored data as well.
        if (!layout2.vanilla)
            record.writeTo(rec, oIndex);
    }
}
