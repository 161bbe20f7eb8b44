/*
 * Writes a row stream by hand into a MemoryOutputBuffer and reads it back field by field with
 * BinaryReader. Ints are read through getBlockSize and longs through getOffset, along with
 * nullable strings and the -1 end marker. A second test checks that a negative count and a string
 * length beyond the remaining bytes raise SnapshotException with the source's message.
 */
package com.alvero.snapshot;

import com.alvero.snapshot.io.MemoryOutputBuffer;
import com.alvero.util.collections.ByteList;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The table row stream a live database journals in updateTables and parses in
 * updateStampsAndLoad: written through MemoryOutputBuffer, read back through BinaryReader.
 */
class RowStreamTest {
    // Table ids of the row stream, as SnapshotDatabase numbers them.
    private static final int T_STRING = 0;
    private static final int T_CPU = 5;
    private static final int T_PROPERTIES = 12;
    /**
     * Supplies the text that BinaryReader error messages start with, as the second test checks.
     */
    private static final ErrorMessageSource SOURCE = () -> "Bad stream from profiled application";

    private static BinaryReader readerOf(MemoryOutputBuffer journal) {
        ByteList bytes = journal.getData();
        return new BinaryReader(new ByteArrayInputStream(bytes.toArray(), 0, bytes.size()), SOURCE, bytes.size());
    }

    @Test
    void journalledRowsReadBackInWriteOrder() throws Exception {
        MemoryOutputBuffer journal = new MemoryOutputBuffer();
        // A string table with two rows, the second cleared (stamp 0), then a CPU row, then the end.
        journal.writeInt(T_STRING);
        journal.writeInt(2);
        // Row 1 with stamp 7, followed by its string.
        journal.writeInt(1);
        journal.writeInt(7);
        journal.writeNullableString("java.lang.Thread");
        // Row 2 with stamp 0 carries no payload, so the next int is already the CPU table id.
        journal.writeInt(2);
        journal.writeInt(0);
        journal.writeInt(T_CPU);
        journal.writeInt(1);
        journal.writeInt(3);
        journal.writeInt(8);
        journal.writeLong(5L);
        // A value above 32 bits checks that the high word survives.
        journal.writeLong(0x1_0000_0002L);
        journal.writeInt(T_PROPERTIES);
        journal.writeInt(1);
        journal.writeInt(4);
        journal.writeInt(9);
        // A null string reads back as null, not as an empty string.
        journal.writeNullableString(null);
        journal.writeInt(-1);
        journal.finish();

        BinaryReader in = readerOf(journal);
        assertEquals(T_STRING, in.readIntOrEof());
        assertEquals(2, in.getBlockSize());
        assertEquals(1, in.getBlockSize());
        assertEquals(7, in.getBlockSize());
        assertEquals("java.lang.Thread", in.readString());
        assertEquals(2, in.getBlockSize());
        assertEquals(0, in.getBlockSize());
        assertEquals(T_CPU, in.readIntOrEof());
        assertEquals(1, in.getBlockSize());
        assertEquals(3, in.getBlockSize());
        assertEquals(8, in.getBlockSize());
        assertEquals(5L, in.getOffset());
        assertEquals(0x1_0000_0002L, in.getOffset());
        assertEquals(T_PROPERTIES, in.readIntOrEof());
        assertEquals(1, in.getBlockSize());
        assertEquals(4, in.getBlockSize());
        assertEquals(9, in.getBlockSize());
        assertNull(in.readString());
        assertEquals(-1, in.readIntOrEof());
        // Reading past the end keeps returning -1 rather than throwing.
        assertEquals(-1, in.readIntOrEof(), "past the end reads as the end marker");

        journal.release();
        assertEquals(0, journal.getData().size());
    }

    @Test
    void countsAndStringsBeyondTheStreamAreRejected() throws Exception {
        MemoryOutputBuffer journal = new MemoryOutputBuffer();
        // -5 is not a valid count, and 1000 is a string length with no bytes after it.
        journal.writeInt(-5);
        journal.writeInt(1000);
        journal.finish();
        BinaryReader in = readerOf(journal);
        assertThrows(SnapshotException.class, in::readCount);
        SnapshotException e = assertThrows(SnapshotException.class, in::readString);
        assertTrue(e.getMessage().startsWith("Bad stream from profiled application"), e.getMessage());
    }
}
