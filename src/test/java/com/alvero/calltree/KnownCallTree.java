/*
 * Writes a fixed call tree as table rows and feeds them into a new SnapshotDatabase, then sets and
 * computes a MethodTimeCalculator as its config so the CPU views can read it. Values in the rows
 * refer to the string table by index and to other tables' rows by id: methods name strings, frames
 * name methods, and index entries name thread 1 and a frame. exportCpuViews builds the CPU tabs
 * for any database with a config and exports each one as text.
 */
package com.alvero.calltree;

import com.alvero.actions.CpuView;
import com.alvero.actions.ExportAction;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportList;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.RowStream;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import com.alvero.util.EdtCheck;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a known call tree fed as the profiled application's table row stream into a live
 * database, as ProfilerPanel sets it up. main() calls run(), which calls work() and sleep() (and
 * idle() when it has time), all in one thread; the event table "File" holds two events of that
 * thread in work().
 */
public final class KnownCallTree extends RowStream {
    private KnownCallTree() {
    }

    /** Times in ns; an idle time of 0 leaves idle() out. */
    public static SnapshotDatabase build(long workNs, long sleepNs, long idleNs) {
        return new KnownCallTree().feed(workNs, sleepNs, idleNs);
    }

    private SnapshotDatabase feed(long workNs, long sleepNs, long idleNs) {
        // String ids are array indexes: 0 is null, 1 to 4 name main, run, work and sleep, 11 is
        // idle and 12 is the event's path.
        String[] strings = {null, "main", "run", "work", "sleep", "demo.App", "demo", "()", "void", "App.java", "main-thread", "idle", "/tmp/a.txt"};
        strings(strings);
        // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
        table(SnapshotDatabase.T_THREAD, 1);
        row(1);
        writeInt(10); writeInt(0); writeInt(1); writeInt(1); writeLong(0); writeInt(0); writeLong(1_000_000_000L); writeLong(1_000_000_000L);
        // name, signature, class, package, return type and source file of methods 1 to 5
        table(SnapshotDatabase.T_METHOD, 5);
        for (int m = 1; m <= 5; m++) {
            row(m);
            // Method 5 takes its name from string 11, idle; every other method uses its own id, so
            // method 3 is work.
            writeInt(m == 5 ? 11 : m); writeInt(7); writeInt(5); writeInt(6); writeInt(8); writeInt(9);
        }
        // parent, code point (the method), first child, next sibling
        int[][] frames = {{-1, 0, 1, -1}, {0, 1, 2, -1}, {1, 2, 3, -1}, {2, 3, -1, 4}, {2, 4, -1, idleNs > 0 ? 5 : -1}, {2, 5, -1, -1}};
        int frameCount = idleNs > 0 ? 6 : 5;
        table(SnapshotDatabase.T_FRAME, frameCount);
        for (int i = 0; i < frameCount; i++) {
            row(i);
            for (int v : frames[i]) writeInt(v);
        }
        // entry i is thread 1 and frame i, with its time
        table(SnapshotDatabase.T_THREAD_FRAME_INDEX, frameCount - 1);
        for (int i = 1; i < frameCount; i++) {
            row(i);
            writeInt(1); writeInt(i);
        }
        // For build(700_000_000, 300_000_000, 0), total is 1_000_000_000 ns, the 1000 ms of main()
        // and run().
        long total = workNs + sleepNs + idleNs;
        long[] times = {0, total, total, workNs, sleepNs, idleNs};
        table(SnapshotDatabase.T_CPU, frameCount - 1);
        for (int i = 1; i < frameCount; i++) {
            row(i);
            writeLong(times[i]); writeLong(0);
        }
        // events 1 and 2 of table 32: start, end, thread, frame (work()) and the path string
        table(SnapshotDatabase.T_EVENT, 2);
        for (int e = 1; e <= 2; e++) {
            row(e);
            writeInt(32); writeInt(100 + e); writeInt(7);
            // Each event lasts 500 ns, from 1000 times e to 500 ns later, in thread 1 at frame 3,
            // work(), with string 12 as its path.
            writeLong(1000L * e); writeLong(1000L * e + 500); writeInt(1); writeInt(3); writeInt(12);
        }
        SnapshotDatabase db = new SnapshotDatabase();
        // The description gives the name File and five columns, each column name followed by a
        // type number.
        db.addTable(32, "File\n5\nuptime_ns\n1\nuptime_ns.end\n1\nthread\n0\nframe\n0\npath\n2");
        feed(db);
        db.setConfig(new MethodTimeCalculator(db));
        db.getConfig().compute(null, null);
        return db;
    }

    /**
     * The CPU views of a database (call trees, method list), exported as text the way the -export
     * mode does, off the event thread: file name to text.
     */
    public static Map<String, String> exportCpuViews(SnapshotDatabase db, File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        boolean headless = EdtCheck.headless;
        EdtCheck.headless = true;
        try {
            ExportList items = new ExportList();
            CpuView.addCpuTabs(db.getConfig(), items);
            Map<String, String> texts = new HashMap<>();
            for (TreeTable table : items.getItems()) {
                // The file name and map key are the view's safe name plus .txt, such as
                // Call-tree--by-thread.txt.
                File file = new File(dir, table.getValueFormatter().safeName() + ExportFormat.TXT.extension);
                ExportAction.exportComponent(table, ExportFormat.TXT, file);
                texts.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            return texts;
        } finally {
            EdtCheck.headless = headless;
        }
    }
}
