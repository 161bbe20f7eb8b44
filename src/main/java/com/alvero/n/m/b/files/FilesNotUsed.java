/*
 * Reports files that were opened but never read or written. All detection is done by the shared
 * collectUnused helper, which writes straight into results. This class only supplies the title, id
 * and help text, plus the path, class and open-stack groupings shared with the other file checks.
 */
package com.alvero.n.m.b.files;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class FilesNotUsed extends Inspection {
    public FilesNotUsed(SnapshotDatabase db, InspectionsPanel panel) {
        super("Files opened but not used", "files-not-used", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("File Path", "Path", new String[]{"File"});
        view.groupBy("File Class", "Class", new String[]{"File"});
        view.groupByClass("File Open Stack", new String[]{"File"});
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find file streams and random access files which have been opened but no read/write operations " +
                "have been performed.\n\n" +
                "Possible problems: incorrect code.\n\n" +
                "Recommendation: examine how the file objects are created and accessed.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        // Rows go straight into results with no extra filtering, unlike the not-closed check.
        collectUnused("File", results);
    }
}
