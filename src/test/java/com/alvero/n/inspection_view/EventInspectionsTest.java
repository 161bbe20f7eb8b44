/*
 * Opens the probe-table snapshot from ProbeTablesSnapshot in a temporary directory, builds an
 * InspectionsPanel on the Swing event thread and presses its Run All button, then polls until
 * every inspection reports COMPLETED. It then checks that a tree table's popup menu offers Expand
 * All, that the FilesNotClosed inspection found two files, and that exporting its table as text
 * lists both paths. All Swing access goes through invokeAndWait, and one-element arrays carry
 * results out of the lambdas.
 */
package com.alvero.n.inspection_view;

import com.alvero.actions.ExportAction;
import com.alvero.export.ExportFormat;
import com.alvero.n.m.b.files.FilesNotClosed;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.ProbeTablesSnapshot;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Run All of the event inspections of an opened snapshot (the Inspections tab, under Xvfb)
 * completes, and the not closed files are listed with their paths.
 */
class EventInspectionsTest {
    @Test
    void runAllListsTheNotClosedFilesByPath(@TempDir File dir) throws Exception {
        // The workspace is initialised only when not yet created, so repeated runs in one JVM do
        // not set it up twice.
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = ProbeTablesSnapshot.open(dir);
        InspectionsPanel[] panel = new InspectionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new InspectionsPanel(db, null, true);
            panel[0].toolbar.runAllButton.doClick();
        });
        boolean[] done = new boolean[1];
        // Polls every 100 ms for up to 20 s; if Run All has not finished by then, the assert below
        // fails.
        for (long end = System.currentTimeMillis() + 20000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(100)) {
            SwingUtilities.invokeAndWait(() -> done[0] = Arrays.stream(panel[0].inspections).allMatch(i -> i.state == InspectionState.COMPLETED));
        }
        assertTrue(done[0], "every inspection completed");
        // the inspection tree's popup menu offers Expand All
        SwingUtilities.invokeAndWait(() -> {
            List<TreeTable> tables = new ArrayList<>();
            SwingUtils.forEachOfType(panel[0], TreeTable.class, tables::add);
            assertTrue(tables.stream().anyMatch(t -> PopupMenus.getPopupMenu(t) != null
                && PopupMenus.getPopupMenu(t).getActions().stream().anyMatch(a -> "Expand All".equals(a.getName2()))));
        });

        InspectionPanel notClosed = Arrays.stream(panel[0].inspections).filter(i -> i instanceof FilesNotClosed).findFirst().orElseThrow();
        // Two: /tmp/a.txt and /tmp/b.txt each have an Open event and no Close event in the
        // snapshot.
        assertEquals(2, notClosed.result);
        File file = new File(dir, "not-closed.txt");
        SwingUtilities.invokeAndWait(() -> {
            List<TreeTable> tables = new ArrayList<>();
            SwingUtils.forEachOfType(notClosed, TreeTable.class, tables::add);
            try {
                ExportAction.exportComponent(tables.get(0), ExportFormat.TXT, file);
            } catch (Exception e) {
                // invokeAndWait takes a Runnable, which cannot throw checked exceptions, so an
                // export failure is wrapped.
                throw new IllegalStateException(e);
            }
        });
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("/tmp/a.txt") && text.contains("/tmp/b.txt"), text);
    }
}
