/*
 * Checks that the time and own time columns carry a share of the tree's whole time, both in the
 * exported CPU method list and in the merged callees of run(). The first test builds a known tree
 * through KnownCallTree, and the second builds a recursive tree row by row through RowStream. Both
 * tests read merged callees through mergedCalleesOfRun, which builds the view headless, expands
 * it, exports it as text and then puts the headless flag back. The assertions match rows with
 * regexes, so the cells must stay separated by runs of spaces around pipes.
 */
package com.alvero.calltree;

import com.alvero.actions.ExportAction;
import com.alvero.actions.MergedCalleesAction;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.export.ExportFormat;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.RowStream;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.CostType;
import com.alvero.ui.SwingUtils;
import com.alvero.util.EdtCheck;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A method's own time is shown as a share of the whole tree's time: in the method list (one root
 * for the snapshot) and in the merged callees of a method (the root method's time).
 */
class OwnTimeShareTest {
    @Test
    void ownTimeIsAShareOfTheTreesTime(@TempDir File dir) throws Exception {
        // The workspace is made once per JVM; the guard keeps a second test from making it again.
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        // run() spends no time of its own: 700 ms in work(), 300 ms in sleep()
        SnapshotDatabase db = KnownCallTree.build(700_000_000L, 300_000_000L, 0);
        // time and own time, each with its share
        String methods = KnownCallTree.exportCpuViews(db, dir).get("Method-list--CPU.txt");
        // work() takes 700 of the 1,000 ms, which is 70%, in both time and own time; the `.*`
        // between the cells lets other method list columns sit between them.
        assertTrue(methods.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +700 +70% +\\|.*\\| +700 +70% +\\|.*"), methods);
        // Shares are taken against the root's 1,000 ms, so run() shows 100% of time and, with
        // nothing of its own, 0 ms and 0% of own time.
        assertTrue(methods.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1,000 +100% +\\|.*\\| +0 +0% +\\|.*"), methods);

        String merged = mergedCalleesOfRun(db, dir);
        // In merged callees, time and own time are adjacent cells, so no `.*` sits between them.
        assertTrue(merged.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +700 +70% +\\| +700 +70% +\\|.*"), merged);
        assertTrue(merged.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1,000 +100% +\\| +0 +0% +\\|.*"), merged);
    }

    @Test
    void recursiveCallsAreCountedOnceInMergedCallees(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        // run() (1,000 ms) calls work() (900 ms), which calls run() again, which calls work()
        // (500 ms): the inner work() lies inside the outer one. run() also calls sleep() (100 ms).
        SnapshotDatabase db = new RecursiveTree().build();
        String merged = mergedCalleesOfRun(db, dir);
        // 900 is 90% of run()'s 1,000 ms; adding the inner work()'s 500 ms on top would give
        // 1,400.
        assertTrue(merged.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +900 +90% +\\|.*"), merged);
        // the recursive call is a placeholder row, with its text and empty value cells
        assertTrue(merged.matches("(?s).*<Recursive call\\(s\\) of demo\\.App\\.run\\(\\)> +\\| +\\| +\\|.*"), merged);
    }

    /** The merged callees of run(), method 2, expanded whole and exported as text. */
    private static String mergedCalleesOfRun(SnapshotDatabase db, File dir) throws Exception {
        File file = new File(dir, "merged.txt");
        // The old flag is kept so that the finally block puts back whatever mode other tests set.
        boolean headless = EdtCheck.headless;
        EdtCheck.headless = true;
        try {
            List<TreeTable> tables = new ArrayList<>();
            // Method 2 is run(), because method rows 1 to 4 take names 1 to 4 of the string table;
            // every TreeTable inside the created component is collected, and the first is used.
            SwingUtils.forEachOfType(MergedCalleesAction.createMergedCallees(new SnapshotSource(db, db.getConfig()), db.getMethodOrNull(2), null, CostType.CPU),
                                     TreeTable.class, tables::add);
            // Without expanding, the export would hold only the rows that are already visible.
            tables.get(0).expandAll();
            ExportAction.exportComponent(tables.get(0), ExportFormat.TXT, file);
        } finally {
            EdtCheck.headless = headless;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** One thread: main(), run(), work() and sleep() as methods 1 to 4, in frames 1 to 6. */
    private static final class RecursiveTree extends RowStream {
        SnapshotDatabase build() {
            // String index 0 is null, so "main" is 1, "run" 2, "work" 3 and "sleep" 4, which the
            // method rows reuse as their name ids; 5 to 10 are the class, package, signature,
            // return type, source file and thread name.
            strings(null, "main", "run", "work", "sleep", "demo.App", "demo", "()", "void", "App.java", "main-thread");
            // name, group, state, thread id, allocated bytes and objects, CPU time, wall time
            table(SnapshotDatabase.T_THREAD, 1);
            row(1);
            // The thread takes name 10 and id 1, and its CPU and wall times are each 1,000 ms in
            // nanoseconds.
            writeInt(10); writeInt(0); writeInt(1); writeInt(1); writeLong(0); writeInt(0); writeLong(1_000_000_000L); writeLong(1_000_000_000L);
            // name, signature, class, package, return type and source file
            table(SnapshotDatabase.T_METHOD, 4);
            for (int m = 1; m <= 4; m++) {
                // Each method gets signature 7, class 5, package 6, return type 8 and source 9, so
                // only the name differs.
                row(m);
                writeInt(m); writeInt(7); writeInt(5); writeInt(6); writeInt(8); writeInt(9);
            }
            // parent, code point (the method), first child, next sibling; and each frame's time
            int[][] frames = {{-1, 0, 1, -1}, {0, 1, 2, -1}, {1, 2, 3, -1}, {2, 3, 4, 6}, {3, 2, 5, -1}, {4, 3, -1, -1}, {2, 4, -1, -1}};
            // The times are per frame index and inclusive: frame 2 (run) has 1,000 ms, which is
            // work's 900 plus sleep's 100. The root frame has none.
            long[] ms = {0, 1000, 1000, 900, 500, 500, 100};
            table(SnapshotDatabase.T_FRAME, frames.length);
            for (int i = 0; i < frames.length; i++) {
                row(i);
                for (int v : frames[i]) writeInt(v);
            }
            // Only frames 1 to 6 are tied to thread 1, so the count leaves the root out.
            table(SnapshotDatabase.T_THREAD_FRAME_INDEX, frames.length - 1);
            for (int i = 1; i < frames.length; i++) {
                row(i);
                writeInt(1); writeInt(i);
            }
            table(SnapshotDatabase.T_CPU, frames.length - 1);
            for (int i = 1; i < frames.length; i++) {
                row(i);
                // Milliseconds are turned into nanoseconds, as the thread row's times are.
                writeLong(ms[i] * 1_000_000L); writeLong(0);
            }
            // The times are computed only after all tables are fed, and the config is set before
            // any view reads it.
            SnapshotDatabase db = feed(new SnapshotDatabase());
            db.setConfig(new MethodTimeCalculator(db));
            db.getConfig().compute(null, null);
            return db;
        }
    }
}
