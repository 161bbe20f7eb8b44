/*
 * Collects a row stream in memory. Subclasses call table, row and the write methods in the
 * stream's field order, and feed appends the end marker, hands the bytes to updateTables and
 * reloads the database.
 */
package com.alvero.snapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: the profiled application's table row stream (little-endian ints and longs), as the
 * agent sends it and a live database reads it in updateTables.
 */
public class RowStream {
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    protected void writeInt(int v) {
        // Writes the low byte first; write keeps only the low 8 bits of each shift, so 0x01020304
        // becomes 04 03 02 01.
        for (int i = 0; i < 4; i++) stream.write(v >> (8 * i));
    }

    protected void writeLong(long v) {
        // The low 32 bits come first, then the high 32, matching the little-endian int order.
        writeInt((int) v);
        writeInt((int) (v >>> 32));
    }

    /** A table's row header: its index and row count; each row then starts with its number and stamp 1. */
    protected void table(int index, int rows) {
        writeInt(index);
        writeInt(rows);
    }

    protected void row(int number) {
        writeInt(number);
        writeInt(1);
    }

    /** The string table: strings[i] has id i; strings[0] is not sent. */
    protected void strings(String... strings) {
        // The count excludes strings[0]; each row then holds the UTF-8 byte length followed by the
        // bytes.
        table(SnapshotDatabase.T_STRING, strings.length - 1);
        for (int i = 1; i < strings.length; i++) {
            row(i);
            byte[] bytes = strings[i].getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            stream.write(bytes, 0, bytes.length);
        }
    }

    /**
     * Method 1, demo.Worker.run() in Worker.java (strings 1 to 6: "run", "demo.Worker", "demo",
     * "()", "void", "Worker.java"), as frame 1 under the root frame 0.
     */
    protected void runInFrameOne() {
        table(SnapshotDatabase.T_METHOD, 1);
        row(1);
        // name, signature, class, package, return type and source file
        writeInt(1); writeInt(4); writeInt(2); writeInt(3); writeInt(5); writeInt(6);
        // parent, code point, first child, next sibling
        table(SnapshotDatabase.T_FRAME, 2);
        row(0);
        // Root frame 0 has no parent or sibling (-1) and frame 1 as its first child; frame 1 has
        // parent 0 and code point 1, which is method 1.
        writeInt(-1); writeInt(0); writeInt(1); writeInt(-1);
        row(1);
        writeInt(0); writeInt(1); writeInt(-1); writeInt(-1);
    }

    /** Ends the stream and feeds it into db, then reloads db as a live session does. */
    protected SnapshotDatabase feed(SnapshotDatabase db) {
        // -1 in place of a table index ends the stream.
        writeInt(-1);
        db.updateTables(new DataInputStream(new ByteArrayInputStream(stream.toByteArray())));
        db.reloadAll();
        return db;
    }
}
