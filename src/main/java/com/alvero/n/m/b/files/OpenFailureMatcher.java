/*
 * Scanner that keeps each resource row whose matched open event carries an exception. Because
 * visit is called during super(), rows gather in found first and are copied to the caller's list
 * once the constructor body runs.
 */
package com.alvero.n.m.b.files;

import com.alvero.backtrace.ResourceScanner;
import com.alvero.backtrace.Row;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

class OpenFailureMatcher extends ResourceScanner {
    final ArrayList results;
    final FilesFailedToOpen owner;
    /** Rows kept by visit, which runs inside super(), before the fields above are set. */
    private ArrayList<Row> found;

    public OpenFailureMatcher(FilesFailedToOpen owner, SnapshotDatabase db, String resourceTable, String openEvent, ArrayList results) {
        super(db, resourceTable, openEvent);
        this.owner = owner;
        this.results = results;
        // found has no initializer, so rows stored during super() survive; adding one would reset
        // the field after super() returns and lose them. It stays null when nothing matched.
        if (found != null) results.addAll(found);
    }

    @Override
    protected void visit(@NotNull EventTable resourceTable, @NotNull EventTable events, int resourceRow, int eventRow) {
        boolean accept = events.hasExceptionAt(eventRow);
        if (accept) {
            // found starts null, so the list is created on the first match.
            if (found == null) found = new ArrayList<>();
            found.add(new Row(resourceTable, resourceRow));
        }
    }
}
