/*
 * Reports threads that were created but never started. collectRows asks the shared collectBetween
 * helper for "Thread" rows that have a "Create" event but no "Start" event. It then removes, in
 * place, rows named after a fixed set of service threads or starting with one of two
 * compiler-thread prefixes. The view groups results by name, class and creation stack.
 */
package com.alvero.n.m.b.threads;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class ThreadsNotStarted extends Inspection {
    public ThreadsNotStarted(SnapshotDatabase db, InspectionsPanel panel) {
        super("Threads created but not started", "thread-not-started", db, panel);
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
        return "Find threads which have been created but have not been started.\n\n" +
                "Potential problems: design flaw; resource waste.\n\n" +
                "Recommendation: do not call thread constructor until it is decided that the thread will certainly be started.\n\n" +
                "Note: a false alarm is possible for (a) threads started in native code and (b) threads added as shutdown hooks.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        collectBetween("Thread", "Create", "Start", results);

        // size is read once and kept in step with removals. Example: with results [a, b, c],
        // removing b at i = 1 drops i to 0 and size to 2, so the loop's i++ lands on c at index 1
        // and the loop ends after c.
        for (int i = 0, size = results.size(); i < size; i++) {
            ItemRef tableRow = results.get(i).requireNode();
            StringValue nameColumn = tableRow.container.getFirstTextColumn();
            // Rows without a text column are kept.
            if (nameColumn != null) {
                // Names are compared whole, except for the two compiler-thread prefixes, which
                // match any suffix.
                String name = nameColumn.formatText(tableRow.slot, "");
                if (
                        name.equals("Signal Dispatcher") || name.equals("Attach Listener") ||
                                name.equals("Service Thread") || name.equals("DestroyJavaVM") ||
                                name.equals("Finalizer thread") || name.equals("Monitor Ctrl-Break") ||
                                name.equals("YJP-Process-Exit-Listener") || name.startsWith("C1 CompilerThread") ||
                                name.startsWith("C2 CompilerThread")
                ) {
                    // Each removal shifts later rows one place left, which is why i and size both
                    // step back.
                    results.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }
}
