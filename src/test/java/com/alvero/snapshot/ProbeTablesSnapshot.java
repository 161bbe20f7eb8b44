/*
 * open writes the database from build into probes.snapshot through SnapshotWriter and reopens it
 * from that file. build uses the RowStream helpers to write the strings, the method and frames,
 * one thread, two int properties and forty event rows. It then declares the three event tables,
 * feeds the stream into a new database and computes its method times.
 */
package com.alvero.snapshot;

import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.writer.SnapshotWriter;

import java.io.File;

/**
 * Test helper: a performance snapshot with probe tables, written as a session's capture writes it
 * (SnapshotWriter) and opened from its file. In demo.Worker.run() of one thread: the files
 * /tmp/a.txt and /tmp/b.txt ("File", each with an "Open" event and none of "Close"), 31 calls of
 * /shop/cart.jsp of 3.37 ms each and 5 of /shop/index.jsp of 1 ms ("JSP/Servlet"), all within the
 * CPU profiling time that the properties give.
 */
public final class ProbeTablesSnapshot extends RowStream {
    private ProbeTablesSnapshot() {
    }

    public static SnapshotDatabase open(File dir) throws Exception {
        File file = new File(dir, "probes.snapshot");
        new SnapshotWriter(new ProbeTablesSnapshot().build(), file, "app", null, "1.0", 1000L, 7L, 0x8000L | 8L);
        return new SnapshotDatabase(file);
    }

    private SnapshotDatabase build() {
        // Ids follow position: worker is 7, the two paths are 8 and 9, the JSP URLs 10 and 11, and
        // the property names 12 and 13; index 0 is not sent.
        strings(null, "run", "demo.Worker", "demo", "()", "void", "Worker.java", "worker", "/tmp/a.txt", "/tmp/b.txt", "/shop/cart.jsp", "/shop/index.jsp",
                "yjp.cpu.profiling.start.ns.low", "yjp.cpu.profiling.end.ns.low");
        runInFrameOne();
        // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
        table(SnapshotDatabase.T_THREAD, 1);
        row(1);
        // Name 7 is worker, and the thread id is 1, which the event rows refer to.
        writeInt(7); writeInt(0); writeInt(1); writeInt(1); writeLong(0); writeInt(0); writeLong(0); writeLong(0);
        // int properties: CPU profiling from 1 ns to 1 s of uptime
        table(SnapshotDatabase.T_PROPERTIES, 2);
        row(1);
        writeInt(12); writeInt(1);
        row(2);
        // Keys 12 and 13 are the start and end property names; the end value of 1_000_000_000 ns
        // is one second.
        writeInt(13); writeInt(1_000_000_000);
        // event rows are their tables' rows: 1, 2 in File (start, thread, frame, path), 3, 4 their
        // Open events (start, end, exception, thread, frame, file), 5 to 40 the JSP calls (start,
        // end, exception, thread, frame, URL)
        table(SnapshotDatabase.T_EVENT, 40);
        for (int f = 1; f <= 2; f++) {
            row(f);
            writeInt(32); writeInt(f); writeInt(5); writeLong(1000L * f); writeInt(1); writeInt(1); writeInt(7 + f);
        }
        for (int f = 1; f <= 2; f++) {
            row(2 + f);
            // Each Open runs from 10 to 500 after its file's start, for example 1010 to 1500 for f
            // = 1, and points to File row f.
            writeInt(33); writeInt(2 + f); writeInt(8); writeLong(1000L * f + 10); writeLong(1000L * f + 500); writeInt(0); writeInt(1); writeInt(1); writeInt(f);
        }
        for (int j = 0; j < 36; j++) {
            long start = 10_000_000L * (j + 1);
            row(5 + j);
            // Call j starts at (j + 1) * 10 ms; the last, j = 35, runs from 360 ms to 361 ms,
            // inside the one-second window.
            writeInt(34); writeInt(5 + j); writeInt(8); writeLong(start); writeLong(start + (j < 31 ? 3_370_000L : 1_000_000L)); writeInt(0); writeInt(1); writeInt(1); writeInt(j < 31 ? 10 : 11);
        }
        SnapshotDatabase db = new SnapshotDatabase();
        // Each descriptor gives the table name, its column count, and then a name and type code
        // for each column.
        db.addTable(32, "File\n4\nuptime_ns\n1\nthread\n0\nframe\n0\nPath\n2");
        db.addTable(33, "Open\n6\nuptime_ns\n1\nuptime_ns.end\n1\nexception_str\n2\nthread\n0\nframe\n0\n32\n3");
        db.addTable(34, "JSP/Servlet\n6\nuptime_ns\n1\nuptime_ns.end\n1\nexception_str\n2\nthread\n0\nframe\n0\nURL\n2");
        feed(db);
        db.setConfig(new MethodTimeCalculator(db));
        db.getConfig().compute(null, null);
        return db;
    }
}
