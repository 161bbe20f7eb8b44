/*
 * Extends RowStream so the test can write snapshot rows itself. It writes a call count table of
 * six rows, fills a new SnapshotDatabase from them, builds the CPU tab tree, and collects every
 * JLabel's text. With only rows 1 to 6, the tab says CPU profiling is not recorded. Once a count
 * is set at index 7, the call counting label appears.
 */
package com.alvero.actions;

import com.alvero.settings.Workspace;
import com.alvero.snapshot.RowStream;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LookAndFeel2;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The CPU tab of a snapshot without CPU times offers call counting only when methods were counted:
 * the call count rows 1 to 6 that a session writes hold its running totals.
 */
class CallCountingTest extends RowStream {
    private static List<String> cpuTabTexts(SnapshotDatabase db) throws Exception {
        List<String> texts = new ArrayList<>();
        // The tree is built and walked on the event thread. The list is filled there and read only
        // after invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> SwingUtils.forEachOfType(CpuView.buildTree(db, -1, null, null), JLabel.class, label -> texts.add(label.getText())));
        return texts;
    }

    @Test
    void callCountingIsOfferedOnlyForCountedMethods() throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        // the CPU tab's telemetry charts take their fonts from the look and feel the UI installs
        SwingUtilities.invokeAndWait(() -> {
            try {
                UIManager.setLookAndFeel(LookAndFeel2.getCurrent().getLookAndFeelClassName());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // the session's totals: non-heap limit, classes unloaded, peak threads, threads started,
        // deadlocked threads, heap limit
        long[] totals = {0, 6_172_672, 22, 2, 102, 0, 4_000_000};
        table(SnapshotDatabase.T_CALL_COUNT, 6);
        for (int i = 1; i <= 6; i++) {
            row(i);
            writeLong(totals[i]);
        }
        // The database is filled from the rows written above.
        SnapshotDatabase db = feed(new SnapshotDatabase());
        List<String> texts = cpuTabTexts(db);
        assertTrue(texts.contains("CPU profiling") && texts.contains("Not recorded"), texts.toString());
        // This label contains an en dash, so the text must match it exactly.
        assertFalse(texts.contains("CPU profiling–Call counting"), texts.toString());

        // a method counted past those rows
        db.callCounts.set(7, 31);
        assertTrue(cpuTabTexts(db).contains("CPU profiling–Call counting"));
    }
}
