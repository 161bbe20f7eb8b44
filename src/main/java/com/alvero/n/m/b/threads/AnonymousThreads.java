/*
 * Reports threads whose names match one of the two default shapes, "Thread-N" or
 * "pool-N-thread-N". collectRows looks up the "Thread" table and its "Name" column, and returns
 * quietly if either is missing or the column is not text. It then has collectAccepted run a name
 * test on each row and add the accepted rows to the output. The view groups results by name, class
 * and the frames of "Thread.Create" events.
 */
package com.alvero.n.m.b.threads;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class AnonymousThreads extends Inspection {
    public AnonymousThreads(SnapshotDatabase db, InspectionsPanel panel) {
        super("Anonymous threads", "anonymous-threads", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("Thread Name", "Name", new String[]{"Thread"});
        view.groupBy("Thread Class", "Class", new String[]{"Thread"});
        view.groupByFrame("Thread Creation Stack", "Thread.Create");
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find threads created with default name \"Thread-<running number>\" or " +
                "\"pool-<running number>-thread-<running number>\".\n\n" +
                "Potential problems: difficult to maintain the application.\n\n" +
                "Recommendation: explicitly specify thread name.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> output) {
        ProgressTracker progr = ProgressTracker.getCurrent();
        progr.setProgress(5);

        EventTable table = db.getTableByName("Thread");
        // A missing table leaves the output empty rather than failing.
        if (table == null) return;

        EventColumn nameColumn = table.findColumn("Name");
        if (!(nameColumn instanceof StringValue)) return;

        StringValue names = (StringValue) nameColumn;
        collectAccepted(table, output, row -> {
            String name = names.getText(row);
            // Rows with no name text are never reported.
            if (name == null) return false;

            // split drops trailing empty pieces, so "Thread-" gives one part and is rejected,
            // while "Thread-12" gives ["Thread", "12"] and is accepted.
            String[] parts = name.split("-");
            if (parts.length == 2 && "Thread".equals(parts[0]) && StringUtils.isDigits(parts[1])) {
                return true;
            }
            // Example: "pool-3-thread-7" splits into four parts and passes, while
            // "pool-3-worker-7" fails the third-part test.
            if (parts.length == 4 && "pool".equals(parts[0]) && StringUtils.isDigits(parts[1]) && "thread".equals(parts[2])
                    && StringUtils.isDigits(parts[3])) {
                return true;
            }

            return false;
        });
    }
}
