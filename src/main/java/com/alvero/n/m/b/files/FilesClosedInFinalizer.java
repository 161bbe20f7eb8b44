/*
 * Reports file objects that were closed by their finalizer rather than by an explicit call.
 * collectRows passes the "File" resource table and the three JDK file classes to the shared
 * collectFinalizers helper, and populate sets how the resulting rows are grouped in the view. The
 * constructor gives the base class a display title and an id string, and getDescription supplies
 * the help text for this inspection.
 */
package com.alvero.n.m.b.files;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.TreeNode;
import com.alvero.backtrace.InspectionView;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class FilesClosedInFinalizer extends Inspection {
    public FilesClosedInFinalizer(SnapshotDatabase db, InspectionsPanel panel) {
        super("Files closed in finalizer", "files-closed-in-finalizer", db, panel);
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
        return "Find file streams and random access files which have been closed in their finalize() method.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the file objects and ensure that close() is explicitly called " +
                "in finally block.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        // Class names come from Class.getName, so they read as "java.io.FileInputStream" and so on
        // and cannot be misspelled; a file class left off this list is not checked.
        collectFinalizers("File", results, FileInputStream.class.getName(), FileOutputStream.class.getName(),
                RandomAccessFile.class.getName());
    }
}
