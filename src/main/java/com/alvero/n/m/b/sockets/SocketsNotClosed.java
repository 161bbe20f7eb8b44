/*
 * Reports sockets still open in the snapshot. collectRows hands the "Socket" table straight to the
 * shared collectOpenClose helper, without the name filtering the file version applies. populate
 * groups the rows by address, class and open stack. The constructor sets the title and id, and
 * getDescription gives help text stating that only connected client sockets and accepted sockets
 * are tracked.
 */
package com.alvero.n.m.b.sockets;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class SocketsNotClosed extends Inspection {
    public SocketsNotClosed(SnapshotDatabase db, InspectionsPanel panel) {
        super("Not closed socket connections", "socket-connection-not-closed", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("Socket Address", "Address", new String[]{"Socket"});
        view.groupBy("Socket Class", "Class", new String[]{"Socket"});
        view.groupByClass("Socket Open Stack", new String[]{"Socket"});
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find socket connections which have not been closed so far.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the sockets\n" +
                "and ensure that close() is explicitly called in finally block.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> result) {
        // Every row the helper produces is reported.
        collectOpenClose("Socket", result);
    }
}
