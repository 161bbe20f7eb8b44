/*
 * Reports threads whose names occur more than once, with one group per shared name. collectRows
 * walks the "Thread" table twice through collectAccepted. The first pass counts each formatted
 * name, and the second puts each row whose name counted above one into a bucket for that name.
 * Each bucket then becomes a NonUniqueThreadGroup, and populate registers a text column that reads
 * the group's stored name back.
 */
package com.alvero.n.m.b.threads;


import com.alvero.util.collections.CountingMap;
import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.Row;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.ui.ProgressTracker;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ThreadsWithNonUniqueNames extends Inspection {
    private static final String NAME_COLUMN = "Thread Name";

    public ThreadsWithNonUniqueNames(SnapshotDatabase db, InspectionsPanel panel) {
        super("Threads with non-unique names", "threads-with-non-unique-names", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("Thread Name", "Name", new String[]{"Thread"});
        view.setTextColumn("Thread Name", group -> {
            if (group instanceof NonUniqueThreadGroup) {
                return ((NonUniqueThreadGroup) group).threadName;
            }
            // Any other kind of group gets null for this column.
            return null;
        });
        view.groupBy("Thread Class", "Class", new String[]{"Thread"});
        view.groupByFrame("Thread Creation Stack", "Thread.Create");
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find threads with non-unique names.\n\n" +
                "Potential problems: difficult to maintain the application.\n\n" +
                "Recommendation: ensure each thread gets unique name.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> ctx) {
        ProgressTracker progr = ProgressTracker.getCurrent();
        progr.setProgress(5);

        EventTable table = db.getTableByName("Thread");
        if (table == null) return;

        EventColumn nameColumn = table.findColumn("Name");
        if (!(nameColumn instanceof StringValue)) return;

        StringValue nameRef = (StringValue) nameColumn;

        CountingMap<String> names = new CountingMap<String>();
        // The lambda always returns false and the list is thrown away, so collectAccepted is used
        // here only to visit each row.
        collectAccepted(table, new ArrayList<TreeNode>(), row -> {
            names.add(nameRef.formatText(row, ""), 1);
            return false;
        });

        progr.setProgress(50);

        HashMap<String, ArrayList<Row>> threadsByName = new HashMap<String, ArrayList<Row>>();
        collectAccepted(table, new ArrayList<TreeNode>(), row -> {
            String name = nameRef.formatText(row, "");
            // Counting must finish before this pass, because a repeated name is only known once
            // all rows are seen. Example: names worker, worker, main count worker = 2 and main =
            // 1, so only the two worker rows are bucketed.
            if (names.get(name) > 1) {
                ArrayList<Row> bucket = threadsByName.computeIfAbsent(name, k -> new ArrayList<Row>());
                bucket.add(new Row(table, row));
            }
            return false;
        });

        // HashMap iteration order is unspecified, so the order of groups added to ctx can vary.
        for (Map.Entry<String, ArrayList<Row>> entry : threadsByName.entrySet()) {
            ArrayList<Row> threads = entry.getValue();
            Row[] rows = threads.toArray(new Row[0]);
            ctx.add(new NonUniqueThreadGroup(entry.getKey(), rows));
        }
    }
}
