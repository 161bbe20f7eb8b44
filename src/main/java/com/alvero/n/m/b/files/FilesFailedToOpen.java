/*
 * Lists file opens that ended in an exception, as an informational report rather than a leak
 * check. collectRows builds an OpenFailureMatcher over the "File" table and its "Open" events, and
 * the matcher fills the given results list from inside its own constructor. populate adds one
 * grouping the other file checks lack: the exception text stored on "File.Open" events.
 */
package com.alvero.n.m.b.files;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class FilesFailedToOpen extends Inspection {
    public FilesFailedToOpen(SnapshotDatabase db, InspectionsPanel panel) {
        super("Files failed to open", "files-failed-to-open", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("File Path", "Path", new String[]{"File"});
        view.groupBy("Open Exception", "exception_str", new String[]{"File.Open"});
        view.groupBy("File Class", "Class", new String[]{"File"});
        view.groupByClass("File Open Stack", new String[]{"File"});
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find file streams and random access files which failed to open.\n\n" +
                "Possible problems: in general, not necessarily a problem. However, this information can be helpful " +
                "to understand application logic.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        // The matcher is built only for its effect on results, and the object itself is not kept.
        new OpenFailureMatcher(this, db, "File", "Open", results);
    }
}
