/*
 * Builds a known call tree and marks one frame plus its descendants as the selection. It then
 * builds a callees-list component headlessly, exports its first tree table as text and checks
 * which method names the export contains. Two pieces of global state are involved: the Workspace
 * is initialised at most once per JVM, and EdtCheck.headless is switched on only while the
 * component is built.
 */
package com.alvero.views;

import com.alvero.actions.ExportAction;
import com.alvero.calltree.KnownCallTree;
import com.alvero.database.MethodTimeColumn;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportName;
import com.alvero.n.actions.ActionGroups;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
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
 * The callees list below a CPU view lists the methods called from the frames selected in the upper
 * table, the selected method included, and no others.
 */
class CalleesListTest {
    @Test
    void listsOnlyTheCalleesOfTheSelectedFrames(@TempDir File dir) throws Exception {
        // The workspace is created only if no earlier code in this JVM has created it.
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = KnownCallTree.build(700_000_000L, 300_000_000L, 0);
        // run()'s frame selected in the call tree, with its descendants, as ProbeBinding hands it on
        EventRef selected = db.getAllocationMap();
        selected.mark(2);
        // addDescendants widens the marked set to all frames below the marked ones, so the
        // selection covers the whole subtree.
        ProbeFactory.addDescendants(db, selected);
        ProfileMetric[] metrics = {new MethodTimeColumn(db.getConfig())};
        HelpHint hint = new HelpHint(HelpTopics.cpuCalleesListView, "Callees list");
        // The view is the component's parent and shares its database, cost type, metrics and help
        // hint.
        CalleesListView view = new CalleesListView(db, CostType.CPU, metrics, null, "cpu-callees-list", "none", ActionGroups.cpuPopupGroup(), hint);

        boolean headless = EdtCheck.headless;
        // The old value is saved first and restored in finally, so a failure cannot leave the flag
        // set for later tests.
        EdtCheck.headless = true;
        String text;
        try {
            CalleesListComponent list = new CalleesListComponent(view, db, CostType.CPU, metrics, null, null, "cpu-callees-list",
                new ExportName("Callees List"), ActionGroups.cpuPopupGroup(), hint, "none", false, selected);
            List<TreeTable> tables = new ArrayList<>();
            // Every TreeTable in the component's hierarchy is collected, and only the first one
            // found is exported.
            SwingUtils.forEachOfType(list, TreeTable.class, tables::add);
            File file = new File(dir, "callees.txt");
            ExportAction.exportComponent(tables.get(0), ExportFormat.TXT, file);
            // The TXT export is written to the temp file and read back as UTF-8.
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } finally {
            EdtCheck.headless = headless;
        }
        // The whole export is passed as the failure message, so a failing run shows what was
        // listed.
        assertTrue(text.contains("demo.App.run()") && text.contains("demo.App.work()") && text.contains("demo.App.sleep()"), text);
        assertFalse(text.contains("demo.App.main()"), text);
    }
}
