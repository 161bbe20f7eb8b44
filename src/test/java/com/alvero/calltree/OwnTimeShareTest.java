package com.alvero.calltree;

import com.alvero.actions.ExportAction;
import com.alvero.actions.MergedCalleesAction;
import com.alvero.export.ExportFormat;
import com.alvero.settings.Workspace;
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
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        // run() spends no time of its own: 700 ms in work(), 300 ms in sleep()
        SnapshotDatabase db = KnownCallTree.build(700_000_000L, 300_000_000L, 0);
        // time and own time, each with its share
        String methods = KnownCallTree.exportCpuViews(db, dir).get("Method-list--CPU.txt");
        assertTrue(methods.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +700 +70% +\\|.*\\| +700 +70% +\\|.*"), methods);
        assertTrue(methods.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1,000 +100% +\\|.*\\| +0 +0% +\\|.*"), methods);

        File file = new File(dir, "merged.txt");
        boolean headless = EdtCheck.headless;
        EdtCheck.headless = true;
        try {
            List<TreeTable> tables = new ArrayList<>();
            SwingUtils.forEachOfType(MergedCalleesAction.createMergedCallees(new SnapshotSource(db, db.getConfig()), db.getMethodOrNull(2), null, CostType.CPU),
                                     TreeTable.class, tables::add);
            tables.get(0).expandAll();
            ExportAction.exportComponent(tables.get(0), ExportFormat.TXT, file);
        } finally {
            EdtCheck.headless = headless;
        }
        String merged = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(merged.matches("(?s).*demo\\.App\\.work\\(\\) App\\.java +\\| +700 +70% +\\| +700 +70% +\\|.*"), merged);
        assertTrue(merged.matches("(?s).*demo\\.App\\.run\\(\\) App\\.java +\\| +1,000 +100% +\\| +0 +0% +\\|.*"), merged);
    }
}
