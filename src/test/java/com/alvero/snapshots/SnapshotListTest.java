/*
 * Writes performance snapshots with SnapshotWriter into a JUnit temporary directory, registers
 * that directory with the shared SnapshotManager singleton and scans it. It then checks what the
 * scan lists and whether the list panel keeps its selection when sorted. Both tests first make
 * sure a Workspace exists, because they share process-wide state with other tests. Entries from
 * other registered directories are not assumed absent; they are filtered out by comparing each
 * entry's parent with the canonical directory.
 */
package com.alvero.snapshots;

import com.alvero.heap.writer.SnapshotWriter;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TreeTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The snapshot directory list of the Open Snapshot dialog: a performance snapshot written by the
 * program's own writer is found in a known directory, with the header it was written with.
 */
class SnapshotListTest {
    @Test
    void writtenSnapshotIsListedWithItsHeader(@TempDir File dir) throws Exception {
        // Workspace set-up is process-wide, so it runs only when no earlier test created one, and
        // with the same argument as the headless workspace the other tests share.
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        File file = new File(dir, "demo.snapshot");
        // flags 6: CPU data recorded with tracing
        new SnapshotWriter(new SnapshotDatabase(), file, "demo", null, null, 1000L, 7L, 6L);
        // A file that is not a snapshot sits beside the snapshot, and the single-entry assertion
        // below shows that the scan leaves it out.
        assertTrue(new File(dir, "notes.txt").createNewFile());

        SnapshotManager manager = SnapshotManager.getInstance();
        manager.addDirectory(dir);
        manager.scan();
        // Each entry's parent is matched against the canonical directory rather than the path as
        // given, so the comparison still holds when the temporary path is not canonical.
        File canonicalDir = dir.getCanonicalFile();
        List<SnapshotEntry> found = manager.getSnapshots().stream()
            .filter(e -> e.file.getParentFile().equals(canonicalDir))
            .collect(Collectors.toList());
        // The list is passed as the failure message, so a failure shows everything that was found.
        assertEquals(1, found.size(), found.toString());
        SnapshotEntry entry = found.get(0);
        assertEquals("demo.snapshot", entry.getFileName());
        // Session id 7 is the value handed to the writer above, so this checks that the header
        // survives the write and the scan.
        assertEquals(7L, entry.info.sessionId);
        assertTrue(entry.info.hasCpuData() && entry.info.hasTracingData());
        assertFalse(entry.info.isMemorySnapshot());
    }

    @Test
    void selectedSnapshotsStaySelectedWhenTheListIsSorted(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        // Two files with sessions 1 and 2 give the list two rows to select.
        for (long session = 1; session <= 2; session++) {
            new SnapshotWriter(new SnapshotDatabase(), new File(dir, session + ".snapshot"), "demo", null, null, 1000L, session, 6L);
        }
        SnapshotManager.getInstance().addDirectory(dir);
        SnapshotManager.getInstance().scan();
        // The panel and its tree table are built and driven on the event thread, and a failing
        // assertion inside comes back out of invokeAndWait as the cause of its exception.
        SwingUtilities.invokeAndWait(() -> {
            TreeTable<SnapshotNode> list = new SnapshotListPanel().list;
            // The second call passes true for toggle, so row 1 joins row 0 instead of replacing
            // it, and two rows are selected before the sort.
            list.changeSelection(0, 0, false, false);
            list.changeSelection(1, 0, true, false);
            // by the Size column
            list.sortBy(3, true);
            // The selection is counted after the reorder, so it has to follow the snapshots rather
            // than their former row indices.
            assertEquals(2, list.getSelectedValues().size());
        });
    }
}
