/*
 * Writes a snapshot through the SnapshotWriter constructor from a database with one table. It then
 * reads the header back with SnapshotHeader.open and checks the format, flags, session name,
 * session id and creation time.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapFormat;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A snapshot in the product's own format, as SnapshotWriter writes it for a captured or extracted
 * performance snapshot, is recognised again by the header reader that opening a snapshot starts
 * with.
 */
class SnapshotWriterTest {
  @TempDir
  Path dir;

  @Test
  void writtenSnapshotHeaderOpensAgain() throws Exception {
    SnapshotDatabase db = new SnapshotDatabase();
    // One table, so the writer has content to write.
    db.addTable(33, "File\n2\nuptime_ns\n1\nthread\n0");
    File file = dir.resolve("app-performance.snapshot").toFile();

    // The constructor itself writes the file; the platform and version strings are not checked
    // below.
    new SnapshotWriter(db, file, "app", "linux", "1.0", 1234L, 7L, 0x2000L);

    SnapshotHeader header = SnapshotHeader.open(file);
    assertEquals(HeapFormat.HPROF_ALVERO, header.format);
    assertEquals(0x2000L, header.flags);
    assertEquals("app", header.sessionName);
    assertEquals(7L, header.sessionId);
    assertEquals(1234L, header.creationTimeMs);
  }
}
