package com.alvero.snapshot;

import com.alvero.settings.Workspace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Life Time column of the event views: a file event lives until its Open event ends.
 */
class EventLifeTimeTest {
    @Test
    void aParentEventLivesUntilItsChildEnds(@TempDir File dir) throws Exception {
        if (!Workspace.isCreated()) new Workspace(false).initAll();
        SnapshotDatabase db = ProbeTablesSnapshot.open(dir);
        EventTable files = db.getTableByName("File");
        // /tmp/a.txt starts at 1000 ns, its Open event ends at 1500 ns
        assertEquals(500, db.getAggregator(null).getInfo(files).getValue(files.rows.get(0)));
    }
}
