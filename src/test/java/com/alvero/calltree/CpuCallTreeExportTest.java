package com.alvero.calltree;

import com.alvero.actions.CpuView;
import com.alvero.actions.ExportAction;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportList;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The CPU call tree of a known call tree, fed as the profiled application's table row stream into a
 * live database (as ProfilerPanel sets it up), then exported as the -export mode and the views'
 * export action do. Opening a snapshot file is behind the licence check, so the test starts here.
 */
class CpuCallTreeExportTest {
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    private void writeInt(int v) {
        for (int i = 0; i < 4; i++) stream.write(v >> (8 * i));
    }

    private void writeLong(long v) {
        writeInt((int) v);
        writeInt((int) (v >>> 32));
    }

    /** A table's row header: its index and row count; each row then starts with its number and stamp 1. */
    private void table(int index, int rows) {
        writeInt(index);
        writeInt(rows);
    }

    private void row(int number) {
        writeInt(number);
        writeInt(1);
    }

    /** main() calls run(), which calls work() and sleep(), all in one thread. */
    private SnapshotDatabase knownTree() {
        String[] strings = {null, "main", "run", "work", "sleep", "demo.App", "demo", "()", "void", "App.java", "main-thread"};
        table(SnapshotDatabase.T_STRING, strings.length - 1);
        for (int i = 1; i < strings.length; i++) {
            row(i);
            byte[] bytes = strings[i].getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            stream.write(bytes, 0, bytes.length);
        }
        // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
        table(SnapshotDatabase.T_THREAD, 1);
        row(1);
        writeInt(10); writeInt(0); writeInt(1); writeInt(1); writeLong(0); writeInt(0); writeLong(1_000_000_000L); writeLong(1_000_000_000L);
        // name, signature, class, package, return type and source file of methods 1 to 4
        table(SnapshotDatabase.T_METHOD, 4);
        for (int m = 1; m <= 4; m++) {
            row(m);
            writeInt(m); writeInt(7); writeInt(5); writeInt(6); writeInt(8); writeInt(9);
        }
        // parent, code point (the method), first child, next sibling
        int[][] frames = {{-1, 0, 1, -1}, {0, 1, 2, -1}, {1, 2, 3, -1}, {2, 3, -1, 4}, {2, 4, -1, -1}};
        table(SnapshotDatabase.T_FRAME, frames.length);
        for (int i = 0; i < frames.length; i++) {
            row(i);
            for (int v : frames[i]) writeInt(v);
        }
        // entry i is thread 1 and frame i, with its time
        table(SnapshotDatabase.T_THREAD_FRAME_INDEX, 4);
        for (int i = 1; i <= 4; i++) {
            row(i);
            writeInt(1); writeInt(i);
        }
        long[] times = {0, 1_000_000L, 1_000_000L, 700_000L, 300_000L};
        table(SnapshotDatabase.T_CPU, 4);
        for (int i = 1; i <= 4; i++) {
            row(i);
            writeLong(times[i]); writeLong(0);
        }
        writeInt(-1);

        SnapshotDatabase db = new SnapshotDatabase();
        db.updateTables(new DataInputStream(new ByteArrayInputStream(stream.toByteArray())));
        db.reloadAll();
        db.setConfig(new MethodTimeCalculator(db));
        db.getConfig().compute(null, null);
        return db;
    }

    @Test
    void callTreeOfAKnownTreeIsExported(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = knownTree();
        assertEquals("demo.App.work()", db.getMethodOrNull(3).getFullName());
        assertEquals(2, db.getFrameParent(4));

        ExportList items = new ExportList();
        CpuView.addCpuTabs(db.getConfig(), items);
        Map<String, String> texts = new HashMap<>();
        for (TreeTable table : items.getItems()) {
            File file = new File(dir, table.getValueFormatter().safeName() + ExportFormat.TXT.extension);
            ExportAction.exportComponent(table, ExportFormat.TXT, file);
            texts.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        String tree = texts.get("Call-tree--all-threads-together.txt");
        assertNotNull(tree, texts.keySet().toString());
        assertTrue(tree.contains("<All threads>"), tree);
        assertTrue(tree.contains("demo.App.main()") && tree.contains("demo.App.sleep()"), tree);
        String byThread = texts.get("Call-tree--by-thread.txt");
        assertTrue(byThread.contains("main-thread") && byThread.contains("demo.App.work()"), byThread);
        // one row a method, with its time and own time in ms
        String methods = texts.get("Method-list--CPU.txt");
        assertTrue(methods.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +0\\.7 .*\\| +0\\.7 .*"), methods);
        assertTrue(methods.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1 .*\\| +0 .*"), methods);
    }
}
