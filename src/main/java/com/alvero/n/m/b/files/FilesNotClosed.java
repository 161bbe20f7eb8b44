/*
 * Reports files still open in the snapshot. collectRows has the shared collectOpenClose helper
 * gather unclosed "File" rows into a scratch list. It then copies those rows to results, leaving
 * out any whose text is one of the three standard process streams, so those streams are never
 * reported. populate and getDescription follow the same pattern as the other file inspections.
 */
package com.alvero.n.m.b.files;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class FilesNotClosed extends Inspection {
    public FilesNotClosed(SnapshotDatabase db, InspectionsPanel panel) {
        super("Not closed files", "files-not-closed", db, panel);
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
        return "Find file streams and random access files which have not been closed so far.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the file objects\n" +
                "and ensure that close() is explicitly called in finally block.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        // The scratch list lets each row be checked before it goes in, so results only ever gains
        // rows that pass the filter.
        ArrayList<TreeNode> unclosedRows = new ArrayList<TreeNode>();
        collectOpenClose("File", unclosedRows);
        for (TreeNode row : unclosedRows) {
            StringValue nameColumn = row.requireNode().container.getFirstTextColumn();
            // A row whose table has no text column cannot be matched by name and is always kept.
            if (nameColumn != null) {
                String filePath = nameColumn.formatText(row.requireNode().slot, "");
                // The comparison is exact, so a stream recorded under any other spelling is still
                // reported.
                if (filePath.equals("<System.in>") || filePath.equals("<System.out>") || filePath.equals("<System.err>")) {
                    continue;
                }
            }
            results.add(row);
        }
    }
}
