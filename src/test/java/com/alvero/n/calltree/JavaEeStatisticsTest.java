package com.alvero.n.calltree;

import com.alvero.actions.ExportAction;
import com.alvero.database.CallType;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportName;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.DataSourceType;
import com.alvero.snapshot.ProbeTablesSnapshot;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.EdtCheck;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Java EE statistics of an opened snapshot (the CPU tab's JSPs and Servlets view) show each
 * call's total time and its number of calls as the probe table recorded them.
 */
class JavaEeStatisticsTest {
    @Test
    void jspCallsShowTheirTimeAndCount(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = ProbeTablesSnapshot.open(dir);
        File file = new File(dir, "web.txt");
        boolean headless = EdtCheck.headless;
        EdtCheck.headless = true;
        try {
            CallStatsPanel panel = new CallStatsPanel(db, db.getConfig(), "high-level-web", new ExportName("JSPs and Servlets"), DataSourceType.WEB);
            ExportAction.exportComponent(panel.view, ExportFormat.TXT, file);
        } finally {
            EdtCheck.headless = headless;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // time (ms, with its share), average time (ms) and count: 31 calls of 3.37 ms, 5 of 1 ms
        assertTrue(text.matches("(?s).*/shop/cart\\.jsp .*\\| +104 +95% +\\| +3 +\\| +31 .*"), text);
        assertTrue(text.matches("(?s).*/shop/index\\.jsp .*\\| +5 +5% +\\| +1 +\\| +5 .*"), text);
    }

    /** A Cassandra "execute" of a SELECT hides its kind in the flat list, also after a plain "select" call. */
    @Test
    void aRefinedCommandKindStaysCollapsed() {
        var refined = CallType.lookupCommandKind("execute", "SELECT * FROM t");
        assertFalse(CallType.lookupCommandKind("select", "SELECT * FROM t").collapsed);
        assertTrue(refined.collapsed);
    }
}
