/*
 * Rewrites a snapshot's records into an HPROF file at dest. The constructor checks the header
 * format and streams every record through convertRecords into a CountingDataOutput, collecting
 * Fixups for lengths that change. It then reopens dest and overwrites each recorded offset with
 * its final int. convertRecords drives the small copy helpers, which share the is64Bit flag and
 * the byte buffer. Class records fill layoutsById; the layouts are resolved once, on the first
 * object, array or instance record, and instance records rely on them to rewrite their field data.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.LongObjectMap;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotException;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.JavaTypes;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts a snapshot in the HPROF_ALVERO format into a plain HPROF file at dest. When the
 * snapshot's pointer size is 8, every ID is widened from 4 to 8 bytes, so the length fields of the
 * affected records are patched after copying.
 */
public final class HprofConverter {

    /**
     * Required ID size of the input: copyHeader rejects any other size, and tag 1 records subtract
     * it to get the length of their trailing bytes.
     */
    private static final int DEFAULT_ID_SIZE = 4;

    final File snapshot;
    /**
     * Set in convertRecords from the header's pointer size before any record is copied; copyId
     * reads it to choose between 8-byte and 4-byte output IDs.
     */
    boolean is64Bit;
    /**
     * Annotation length of the snapshot: the record loop stops once the reader reaches this
     * position, and boundedEnd caps segment ends at it.
     */
    private final long length;
    /**
     * Maps a class ID to its layout. It is filled from subtag 32 records and looked up by subtag
     * 33 records for field types and output size.
     */
    final LongObjectMap<ClassLayout> layoutsById = new LongObjectMap<>();
    /**
     * A scratch chunk reused by every copyBytes call, so at most 1024 bytes are held at a time.
     */
    private final byte[] buffer = new byte[1024];
    /**
     * Keeps the layouts from being resolved more than once.
     */
    private boolean layoutsResolved;

    /**
     * The whole conversion runs here. Pre-v2014 and already-HPROF snapshots are rejected with
     * CleanupException, and any other non-HPROF_ALVERO format with UnexpectedValueException.
     */
    public HprofConverter(File snapshot, File dest) throws IOException {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (dest == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.snapshot = snapshot;
        SnapshotHeader header = SnapshotHeader.open(snapshot);
        HeapFormat format = header.format;
        if (format == HeapFormat.ALVERO_PRE_V2014) {
            throw new CleanupException("This snapshot was captured with a version earlier than v2014 and cannot be converted");
        }
        if (format == HeapFormat.HPROF_VANILLA) {
            throw new CleanupException("Nothing to do: this snapshot is already in the HPROF format");
        }
        if (format != HeapFormat.HPROF_ALVERO) {
            throw new UnexpectedValueException(format);
        }
        // Read before conversion so the record loop knows where the record data ends.
        this.length = SnapshotAnnotations.getAnnotationLength(snapshot);

        ProgressTracker tracker = ProgressTracker.getCurrent();
        // The conversion reports progress within the 0 to 40 range, and popRange in the finally
        // block restores the tracker even when conversion throws.
        tracker.pushRange(0, 40);
        ArrayList<Fixup> fixups = new ArrayList<>();
        // Both streams are closed by try-with-resources before the patch pass below reopens dest.
        try (SnapshotFileReader reader = new SnapshotFileReader(this.snapshot);
             CountingDataOutput out = new CountingDataOutput(dest)) {
            convertRecords(reader, out, header, fixups);
        } catch (IOException ex) {
            throw new SnapshotException(this.snapshot, ex);
        } finally {
            tracker.popRange();
        }
        // patch the lengths that changed while the records were copied
        try (RandomAccessFile raf = new RandomAccessFile(dest, "rw")) {
            // Each fixup overwrites four bytes at an absolute output offset inside data that is
            // already complete, so no other bytes move.
            Iterator<Fixup> it = fixups.iterator();
            while (it.hasNext()) {
                Fixup fix = it.next();
                raf.seek(fix.offset);
                raf.writeInt(fix.value);
            }
        }
    }

    /**
     * Copies one int unchanged and returns it, so callers can use values such as element counts.
     */
    private int copyInt(SnapshotFileReader reader, CountingDataOutput out) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        int v = reader.getBlockSize();
        out.writeInt(v);
        return v;
    }

    /**
     * Reads an unsigned short (0 to 65535), writes it back and returns it; it is used for the
     * constant, static and instance field counts.
     */
    private int copyShort(SnapshotFileReader reader, CountingDataOutput out) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        int v = reader.readUnsignedShort();
        out.writeShort(v);
        return v;
    }

    /**
     * Copies one unsigned byte and returns it; callers use it as the type code that picks the size
     * of the value that follows.
     */
    private int copyByte(SnapshotFileReader reader, CountingDataOutput out) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        int v = reader.readUnsignedByte();
        out.writeByte(v);
        return v;
    }

    /**
     * Reads a 4-byte ID and writes it as a long when is64Bit, so each ID copied here adds 4 bytes
     * to the output. The returned int is the input value, used as a layoutsById key.
     */
    private int copyId(SnapshotFileReader reader, CountingDataOutput out) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        int v = reader.getBlockSize();
        if (this.is64Bit) {
            out.writeLong(v);
        } else {
            out.writeInt(v);
        }
        return v;
    }

    /**
     * Copies count bytes in buffer-sized chunks; for example, a count of 2500 moves 1024, 1024 and
     * then 452 bytes, and a count of 0 or less copies nothing.
     */
    private void copyBytes(SnapshotFileReader reader, CountingDataOutput out, long count) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        for (long i = count; i > 0; ) {
            int nBytes = Assertions.min(i, this.buffer.length);
            reader.write(this.buffer, nBytes);
            out.writeBytes(this.buffer, nBytes);
            i -= nBytes;
        }
    }

    /**
     * Type 2 values are IDs and go through copyId so they are widened; every other type is copied
     * raw, using its fixed size from sizeOfType.
     */
    private void copyValue(SnapshotFileReader reader, CountingDataOutput out, int type) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (type == 2) {
            copyId(reader, out);
        } else {
            copyBytes(reader, out, sizeOfType(type));
        }
    }

    /**
     * Copies the header, then each top-level record: the tag byte, time int and length int come
     * first. Records whose length can change get a placeholder length and a Fixup holding the
     * number of bytes actually written after it.
     */
    private void convertRecords(SnapshotFileReader reader, CountingDataOutput out, SnapshotHeader header, ArrayList<Fixup> fixups) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (header == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (fixups == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        ProgressTracker tracker = ProgressTracker.getCurrent();
        // copyHeader returns the input position of the ID size field. The output has the same 19
        // bytes ahead of it, so that position is also the right offset in dest.
        long start = copyHeader(reader, out);
        this.is64Bit = header.pointerSize == 8;
        if (this.is64Bit) {
            // the ID size in the header becomes 8
            fixups.add(new Fixup(start, 8));
        }
        HeapRecordHeader rh = new HeapRecordHeader(false);
        boolean headingWritten = false;
        // Records are read until the annotation length is reached; bytes after it are neither read
        // nor copied.
        while (reader.getLength() < this.length) {
            tracker.setProgress(reader.getLength(), this.length);
            int tag = reader.readUnsignedByte();
            // The record's time field, reused in the inserted stack trace record below.
            int millis = reader.getBlockSize();
            // Read as unsigned so lengths above 2147483647 do not turn negative.
            long size = toUnsignedLong(reader.getBlockSize());
            // Tag 37 records are left out of the output: their whole body is skipped.
            if (tag == 37) {
                reader.seek(size);
            } else {
                // Only the first tag 28 record gets the inserted record, because headingWritten
                // stays true afterwards.
                if ((tag == 28) && (!headingWritten)) {
                    headingWritten = true;
                    // an empty stack trace record ahead of the first heap dump segment
                    out.writeByte(5);
                    out.writeInt(millis);
                    // Length 12 covers the three zero ints that follow.
                    out.writeInt(12);
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeInt(0);
                }
                out.writeByte(tag);
                out.writeInt(millis);
                // Output position of the length field, kept for the Fixup.
                long pos = out.getCount();
                // This is a placeholder for tags 1, 2 and 28, which a Fixup overwrites; other tags
                // are copied byte for byte, so this value is already correct for them.
                out.writeInt((int) size);
                // One ID, then size minus 4 raw bytes. With 8-byte IDs, a size of 20 is rewritten
                // as 8 + 16 = 24 by the Fixup.
                if (tag == 1) {
                    long p0 = out.getCount();
                    copyId(reader, out);
                    copyBytes(reader, out, size - DEFAULT_ID_SIZE);
                    long nBytes2 = out.getCount() - p0;
                    fixups.add(new Fixup(pos, (int) nBytes2));
                } else if (tag == 2) {
                    long p0 = out.getCount();
                    copyInt(reader, out);
                    copyId(reader, out);
                    copyInt(reader, out);
                    copyId(reader, out);
                    long nBytes2 = out.getCount() - p0;
                    fixups.add(new Fixup(pos, (int) nBytes2));
                } else if (tag == 28) {
                    long p0 = out.getCount();
                    long end = boundedEnd(reader, size);
                    while (reader.getLength() < end) {
                        tracker.setProgress(reader.getLength(), this.length);
                        int subTag = reader.readUnsignedByte();
                        // Copies the subtag and one ID but drops the five ints that follow, so
                        // this entry shrinks in the output.
                        if (subTag == 255) {
                            out.writeByte(subTag);
                            copyId(reader, out);
                            skipInt(reader);
                            skipInt(reader);
                            skipInt(reader);
                            skipInt(reader);
                            skipInt(reader);
                        } else {
                            out.writeByte(subTag);
                            // Copies an ID, an int, the element count and another ID, then that
                            // many IDs, each widened by copyId.
                            if (subTag == 34) {
                                resolveLayouts();
                                rh.read(reader, true);
                                copyId(reader, out);
                                copyInt(reader, out);
                                int count = copyInt(reader, out);
                                copyId(reader, out);
                                for (int ii = 0; ii < count; ii++) {
                                    copyId(reader, out);
                                }
                            } else if (subTag == 35) {
                                resolveLayouts();
                                rh.read(reader, true);
                                copyId(reader, out);
                                copyInt(reader, out);
                                int elemCount = copyInt(reader, out);
                                int ty = copyByte(reader, out);
                                // Cast to long first so a large count times the type size cannot
                                // overflow int; for example, size 4 with 10 elements copies 40
                                // bytes. Type 2 makes sizeOfType fail.
                                copyBytes(reader, out, (long) sizeOfType(ty) * elemCount);
                            } else if (subTag == 32) {
                                // Copies the class entry while keeping the class ID, superclass ID
                                // and instance field types for a ClassLayout.
                                rh.read(reader, false);
                                int id = copyId(reader, out);
                                copyInt(reader, out);
                                int superId = copyId(reader, out);
                                copyId(reader, out);
                                copyId(reader, out);
                                copyId(reader, out);
                                copyId(reader, out);
                                copyId(reader, out);
                                copyInt(reader, out);
                                // Each constant entry is a short, a type byte and a value whose
                                // size depends on that type.
                                int numConst = copyShort(reader, out);
                                for (int ii = 0; ii < numConst; ii++) {
                                    copyShort(reader, out);
                                    int ty = copyByte(reader, out);
                                    copyValue(reader, out, ty);
                                }
                                int numStatic = copyShort(reader, out);
                                for (int ii = 0; ii < numStatic; ii++) {
                                    copyId(reader, out);
                                    int ty = copyByte(reader, out);
                                    copyValue(reader, out, ty);
                                }
                                int numInstance = copyShort(reader, out);
                                // Holds only this class's own field types. Superclass types are
                                // added in ClassLayout.resolve.
                                IntArrayValue refs = new IntArrayValue();
                                for (int ii = 0; ii < numInstance; ii++) {
                                    copyId(reader, out);
                                    int type = copyByte(reader, out);
                                    refs.add(type);
                                    // The int after each field's type is read but not written, so
                                    // each instance field entry is 4 bytes shorter in the output.
                                    skipInt(reader);
                                }
                                // Registered under the class ID, because later instance entries
                                // for this class look it up.
                                this.layoutsById.put(id, new ClassLayout(this, superId, refs));
                            } else if (subTag == 33) {
                                resolveLayouts();
                                rh.read(reader, false);
                                copyId(reader, out);
                                copyInt(reader, out);
                                int classId = copyId(reader, out);
                                // The class entry must have appeared earlier; otherwise
                                // Asserts.fail is called.
                                ClassLayout meta = this.layoutsById.get(classId);
                                if (meta == null) {
                                    Asserts.fail();
                                }
                                // The input's own data length is dropped and meta.size is written
                                // in its place, since widened IDs change the instance's byte
                                // length.
                                skipInt(reader);
                                out.writeInt(meta.size);
                                // Field values are copied in meta.refs order, which after
                                // resolution also includes superclass field types; type 2 values
                                // are widened.
                                for (int ii = 0; ii < meta.refs.size(); ii++) {
                                    copyValue(reader, out, meta.refs.get(ii));
                                }
                            } else {
                                // Any other subtag aborts with an IOException, which the
                                // constructor wraps in a SnapshotException.
                                throw new IOException("Unexpected subTag: " + subTag);
                            }
                        }
                    }
                    // The segment Fixup holds everything written since p0, including widened IDs
                    // and the effect of dropped ints.
                    long nBytes2 = out.getCount() - p0;
                    fixups.add(new Fixup(pos, (int) nBytes2));
                } else {
                    // All other tags are copied unchanged, so their length placeholder already
                    // holds the correct value.
                    copyBytes(reader, out, size);
                }
            }
        }
    }

    /**
     * Returns the reader position plus size, capped at the annotation length; for example,
     * position 1000, size 500 and length 1200 give 1200.
     */
    private long boundedEnd(SnapshotFileReader reader, long size) {
        long p = reader.getLength() + size;
        if (p > this.length) {
            p = this.length;
        }
        return p;
    }

    /**
     * Masks to the low 32 bits, so int -1 becomes 4294967295.
     */
    private static long toUnsignedLong(int v) {
        return v & 0xFFFFFFFFL;
    }

    /**
     * Reads an int and discards it, consuming 4 input bytes without writing anything.
     */
    private void skipInt(SnapshotFileReader reader) {
        reader.getBlockSize();
    }

    /**
     * Replaces the first 18 input bytes with the fixed 18-character text and copies one more byte
     * unchanged. The ID size must be 4 and is written as 4, and convertRecords patches it to 8
     * when needed. Two more ints are then copied, and the input position of the ID size is
     * returned.
     */
    private long copyHeader(SnapshotFileReader reader, CountingDataOutput out) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        byte[] headerBuffer = new byte[18];
        reader.write(headerBuffer, headerBuffer.length);
        out.writeBytes(StringUtils.toBytes("JAVA PROFILE 1.0.2"));
        copyBytes(reader, out, 1);
        long start = reader.getLength();
        int size = reader.getBlockSize();
        if (size != DEFAULT_ID_SIZE) {
            throw new IOException("unexpected ID size " + size);
        }
        out.writeInt(size);
        copyInt(reader, out);
        copyInt(reader, out);
        return start;
    }

    /**
     * Type 2 has no fixed size, so it must go through copyId or ClassLayout.sizeOf instead.
     */
    private int sizeOfType(int type) {
        if (type == 2) {
            Asserts.fail();
        }
        return JavaTypes.getSize(this.snapshot, type);
    }

    /**
     * Resolves every layout in layoutsById, only on the first call.
     */
    private void resolveLayouts() {
        if (this.layoutsResolved) {
            return;
        }
        this.layoutsResolved = true;
        // Only layouts already in the map at this moment are passed to LayoutResolver; layouts put
        // into the map after the first call are not resolved here.
        this.layoutsById.forEachValue(new LayoutResolver(this));
    }
}
