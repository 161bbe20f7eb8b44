/*
 * Builds the known call tree in memory with 0.7 ms in work() and 0.3 ms in sleep(). It then checks
 * the text exports of the CPU views: both call trees and the method list.
 */
package com.alvero.calltree;

import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotDatabase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The CPU call tree of a known call tree, fed as the profiled application's table row stream into a
 * live database (as ProfilerPanel sets it up), then exported as the -export mode and the views'
 * export action do. Opening a snapshot file is behind the licence check, so the test starts here.
 */
class CpuCallTreeExportTest {
    @Test
    void callTreeOfAKnownTreeIsExported(@TempDir File dir) throws Exception {
        // the -export mode's workspace; a created UI workspace stays as it is
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = KnownCallTree.build(700_000L, 300_000L, 0);
        assertEquals("demo.App.work()", db.getMethodOrNull(3).getFullName());
        // Frames are numbered as KnownCallTree writes them: frame 4, sleep(), is a child of frame
        // 2, run().
        assertEquals(2, db.getFrameParent(4));

        Map<String, String> texts = KnownCallTree.exportCpuViews(db, dir);
        String tree = texts.get("Call-tree--all-threads-together.txt");
        assertNotNull(tree, texts.keySet().toString());
        assertTrue(tree.contains("<All threads>"), tree);
        assertTrue(tree.contains("demo.App.main()") && tree.contains("demo.App.sleep()"), tree);
        String byThread = texts.get("Call-tree--by-thread.txt");
        assertTrue(byThread.contains("main-thread") && byThread.contains("demo.App.work()"), byThread);
        // one row a method, with its time and own time in ms
        String methods = texts.get("Method-list--CPU.txt");
        // run() takes 1 ms, the sum of work()'s 0.7 ms and sleep()'s 0.3 ms, with no own time,
        // while work() is a leaf, so its time and own time are both 0.7 ms.
        assertTrue(methods.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +0\\.7 .*\\| +0\\.7 .*"), methods);
        assertTrue(methods.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1 .*\\| +0 .*"), methods);
    }
}
