/*
 * Writes two known call trees to snapshot files, reads them back and merges their trees. It then
 * renders the merged method list with a difference column, an old-time column and a new-time
 * column, and exports it as text. The old snapshot has 700 ms in work() and 300 ms in sleep(). The
 * new one has 500 ms in work(), 300 ms in sleep() and 200 ms in idle(), so the expected
 * differences are -200, 0 and +200.
 */
package com.alvero.actions;

import com.alvero.calltree.KnownCallTree;
import com.alvero.calltree.TreeMerger;
import com.alvero.export.ExportFormat;
import com.alvero.heap.writer.SnapshotWriter;
import com.alvero.n.actions.ActionGroups;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.CostType;
import com.alvero.ui.SwingUtils;
import com.alvero.util.EdtCheck;
import com.alvero.util.collections.IntCounterMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Compare Snapshots on the CPU data of two written performance snapshots, with the merged tree and
 * the columns SnapshotComparison builds: the same method of both snapshots is one row, with the new
 * time less the old one.
 */
class CpuComparisonTest {
    /**
     * The SnapshotWriter constructor alone writes db to file, and the database returned is read
     * back from that file, so the comparison works on saved snapshots.
     */
    private static SnapshotDatabase written(File file, SnapshotDatabase db) throws Exception {
        new SnapshotWriter(db, file, "app", null, null, 1000L, 7L, 6L);
        return new SnapshotDatabase(file);
    }

    @Test
    void methodListShowsTheDifferencePerMethod(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase older = written(new File(dir, "old.snapshot"), KnownCallTree.build(700_000_000L, 300_000_000L, 0));
        SnapshotDatabase newer = written(new File(dir, "new.snapshot"), KnownCallTree.build(500_000_000L, 300_000_000L, 200_000_000L));

        IntCounterMap offsets = new IntCounterMap();
        // mergeTrees fills offsets while merging; the new-time column receives the same pairs with
        // key and value swapped.
        SnapshotDatabase merged = TreeMerger.mergeTrees(older, newer, offsets);
        IntCounterMap reverseOffsets = new IntCounterMap();
        offsets.forEachEntry((key, value) -> {
            reverseOffsets.put(value, key);
            return true;
        });
        OldTimeColumn oldTime = new OldTimeColumn(null, older.getConfig(), false);
        AllocationSamplesMetric newTime = new AllocationSamplesMetric(null, newer.getConfig(), reverseOffsets, false);
        // The order of this array is the order of the exported columns after the method name,
        // which the patterns below expect as difference, old, new.
        ProfileMetric[] values = {new DiffMeasure(null, merged.requireConfig(), newTime, oldTime, false), oldTime, newTime};

        // The event-thread check is off while the tab is built and exported on this thread, and is
        // restored in finally so later tests see the previous setting.
        boolean headless = EdtCheck.headless;
        EdtCheck.headless = true;
        String text;
        try {
            List<TreeTable> tables = new ArrayList<>();
            SwingUtils.forEachOfType(new CpuTab(null, "Method list", merged, values, CostType.CPU, ActionGroups.cpuPopupGroup()).createContent(),
                TreeTable.class, tables::add);
            File file = new File(dir, "methods.txt");
            ExportAction.exportComponent(tables.get(0), ExportFormat.TXT, file);
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } finally {
            EdtCheck.headless = headless;
        }
        // method, difference, old and new time in ms
        assertTrue(text.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +-200 +\\| +700 +\\| +500 .*"), text);
        assertTrue(text.matches("(?s).*demo\\.App\\.idle\\(\\) App\\.java +\\| +\\+200 +\\| +0 +\\| +200 .*"), text);
        assertTrue(text.matches("(?s).*demo\\.App\\.sleep\\(\\) App\\.java +\\| +0 +\\| +300 +\\| +300 .*"), text);
        // run() lies on the same path in both trees, so the merge must list it once: splitting on
        // its name with limit -1 gives one more piece than there are occurrences.
        assertEquals(1, text.split("demo\\.App\\.run\\(\\)", -1).length - 1, text);
    }
}
