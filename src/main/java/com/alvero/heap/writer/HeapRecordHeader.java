/*
 * Decodes the variable header in front of a heap record. A flag byte selects which optional fields
 * follow, and they are read in a fixed order: size, serial, typeFlags, then thread serial, stack
 * serial and object id. A header built with skip set ignores both reading and emitting.
 */
package com.alvero.heap.writer;

import com.alvero.snapshot.ObjectSet;
import com.alvero.util.Asserts;
import com.alvero.util.Log;

final class HeapRecordHeader {
    final int[] countsByKind = new int[256];
    final int[] sizesByKind =  new int[256];
    long size, startTime, endTime, total;
    int typeFlags, serial, kind, stackSerial, threadSerial;
    long objectId, position;
    boolean done;
    final boolean skipped;

    public HeapRecordHeader(boolean skip) {
        this.skipped = skip;
    }

    public void read(SnapshotFileReader in, boolean android_segment) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        readHeader(in, android_segment, false);
    }

    public void readHeader(SnapshotFileReader in, boolean android_segment, boolean final_load_pass) {
        if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (skipped) return;

        // The field order below must match the writer's order, because each field is read only
        // when its flag bit is present.
        int flags = in.readUnsignedByte();
        if ((flags & 8) != 0) {
            size = in.getOffset();
        } else {
            int internal = in.getBlockSize();
            // A negative 4-byte size is replaced with the value from ObjectSet.pack(internal, 0),
            // which is logged as the unsigned reading.
            if (internal < 0) {
                long usize = ObjectSet.pack(internal, 0);
                Log.info("warning: negative size " + internal + " replaced with unsigned " + usize);
                size = usize;
            } else {
                size = internal;
            }
        }
        if ((flags & 4) != 0) {
            serial = in.getBlockSize();
        } else {
            // A missing serial flag is treated as an assertion failure; serial falls back to 0
            // only if Asserts.fail returns.
            Asserts.fail();
            serial = 0;
        }
        if ((flags & 1) != 0) {
            typeFlags = in.getBlockSize();
        } else {
            typeFlags = 0;
        }
        // Without this bit, all three allocation-site fields reset to 0, which makes emit skip the
        // record.
        if ((flags & 2) != 0) {
            threadSerial = in.getBlockSize();
            stackSerial = in.getBlockSize();
            objectId = in.getOffset();
        } else {
            threadSerial = 0;
            stackSerial = 0;
            objectId = 0;
        }
    }


    public void emit(HeapRecorder out, int size) {
        if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (skipped) return;

        // Allocations with no thread serial are not reported to the recorder.
        if (threadSerial == 0) return;
        out.addAlloc(size, stackSerial, threadSerial, objectId);
    }
}
