package com.alvero.heap.writer;

import com.alvero.snapshot.SnapshotException;
import com.alvero.util.Checksum;

import java.io.IOException;

/**
 * Handles primitive-array records. When shallowOnly is off, dumpData stores the id and skips the
 * elements. measure stores id, length, element type and reader length in RecordWriter and returns
 * the body size. scan then opens the sink to checksum the contents and classify them. When
 * shallowOnly is on, dumpData skips a fixed 13 bytes, and scan classifies contents by length alone
 * without reading them. scan records the checksum, class, size and, for non-zero content, the body
 * offset.
 */
class PrimitiveArrayScanner extends SizedVisitor {
    final HprofSnapshotLoader layout3;
    private final boolean shallowOnly;

    public PrimitiveArrayScanner(HprofSnapshotLoader layout, boolean shallowOnly) {
        super(layout);
        layout3 = layout;
        this.shallowOnly = shallowOnly;
    }

    @Override
    public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
        if (r == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (shallowOnly) {
            // The record is skipped by a fixed amount and no id is stored.
            r.seek(13L);
            return;
        }
        ctx.header.readHeader(r, true, true);
        long oid = layout3.readObjectId(r);
        ctx.oidStorage.addOid(oid);
        HprofSnapshotLoader.skipSerialNumber(r);
        long bodySize = r.getBlockSize();
        int elementType = r.readUnsignedByte();
        // Body length is element count times element width; 100 elements of width 2 skip 200
        // bytes.
        r.seek(bodySize * layout3.fieldSize(elementType));
    }

    @Override
    public long measure(SnapshotFileReader r, MainThreadWorker mapper,
            RecordWriter record) {
        mapper.notifier.readHeader(r, true, true);
        long oid = layout3.readObjectId(r);
        HprofSnapshotLoader.skipSerialNumber(r);
        long length = r.getBlockSize();
        int elementType = r.readUnsignedByte();
        long bodySize = length * layout3.fieldSize(elementType);
        record.writeInstance(oid, length, elementType, r.getLength());
        return bodySize;
    }

    @Override
    public void scan(Worker worker, RecordWriter record) throws IOException {
        worker.flushCount++;
        SnapshotSink sink = worker.getSink();
        long oid = record.timestamp;
        int oIndex = worker.config.indexOf(oid);
        long length = record.length;
        int originalType = record.kind;

        ContentKind contentKind;
        Checksum c = worker.scratch;
        // The checksum object is reused across records, so it is reset first; in shallow mode the
        // reset value is what gets recorded.
        c.reset();

        if (shallowOnly) {
            // Without reading contents, any non-empty array counts as OTHER and is never flagged
            // as all-same.
            contentKind = length > 0 ? ContentKind.OTHER : ContentKind.EMPTY;
        } else {
            contentKind = sink.open(worker.getCompletion(), c, length, layout3
                    .fieldSize(originalType));
        }

        HeapRecorder rec = worker.writer;
        rec.addCrc(oIndex, (int) c.getValue());

        if (contentKind == ContentKind.ALL_ZEROS
                || contentKind == ContentKind.ALL_SAME_NON_ZERO)
            rec.addArraySame(oIndex);

        // worker.ids maps an element type to its array class index; 0 means no such class was
        // registered.
        int type = worker.ids[originalType];
        if (type == 0)
            throw new SnapshotException(layout3.file, "no class for primitive array element type: "
                    + originalType);
        long objectSize;
        if (layout3.vanilla) {
            int headerSize;
            // The header takes 24 bytes for uncompressed 8-byte ids, otherwise object header plus
            // 4. With 5 elements of width 2, header plus 10 is aligned, then passed to storedSize.
            if (layout3.bigIds && !layout3.compressedIds)
                headerSize = 24;
            else
                headerSize = layout3.objectHeaderSize() + 4;
            long minimumObjectSize = headerSize + layout3.fieldSize(originalType) * length;
            objectSize = HprofSnapshotLoader.storedSize(HprofSnapshotLoader.alignSize(minimumObjectSize));
        } else
            objectSize = record.extraData;
        rec.addPlain(oIndex, type, record.flags, objectSize, (int) length);
        layout3.processScriptData(rec, oIndex, record.timestamp);

        // Empty and all-zero arrays keep no body offset, since their contents need no later
        // reading.
        if (contentKind != ContentKind.EMPTY && contentKind != ContentKind.ALL_ZEROS)
            rec.addPrimitive(oIndex, record.offset);
        if (!layout3.vanilla)
            record.writeTo(rec, oIndex);
    }
}
